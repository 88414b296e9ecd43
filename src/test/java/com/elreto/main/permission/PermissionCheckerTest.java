/*
 * Checks PermissionChecker.isAllPermissionsGranted on permission result arrays: it is true when
 * every entry is granted and false as soon as one entry is denied, even among grants.
 */
package com.elreto.main.permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PermissionCheckerTest {
    @Test
    public void allGrantedOnlyWhenNoneDenied() {
        assertTrue(PermissionChecker.isAllPermissionsGranted(new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED}));
        // An empty array holds no denial, so it counts as all granted.
        assertTrue(PermissionChecker.isAllPermissionsGranted(new int[0]));
        assertFalse(PermissionChecker.isAllPermissionsGranted(new int[] {PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED}));
    }
}
