/*
 * Reduces a permission request's grant results to one true or false.
 */
package com.elreto.main.permission;

import android.content.pm.PackageManager;

public class PermissionChecker {
    /**
     * 检查是否全部权限被允许
     *
     * @param grantResults 权限允许与否（允许，不允许，询问）
     */
    public static boolean isAllPermissionsGranted(int[] grantResults) {
        // Starts true, so an empty results array counts as all granted; the first
        // PERMISSION_DENIED ends the loop and returns false.
        boolean accept = true;
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                accept = false;
                break;
            } else {
                accept = true;
            }
        }
        return accept;
    }
}
