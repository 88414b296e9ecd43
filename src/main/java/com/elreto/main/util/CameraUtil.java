/*
 * Static checks for camera hardware. hasCamera2 reports true only when the device has at least one
 * camera and every camera id is non-blank and reports a hardware level other than LEGACY.
 */
package com.elreto.main.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

public class CameraUtil {
    /**
     * 检查是否有Camera硬件
     */
    public static boolean isCameraHardwareExist(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 是否是Camera2
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasCamera2(Context context) {
        if (context == null) return false;
        // The camera2 API exists only from Lollipop on, so older devices report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] idList = manager.getCameraIdList();
            Log.i("aaa", "CameraList: " + Arrays.toString(idList));
            // No cameras at all counts as no Camera2 support.
            if (idList.length == 0) {
                return false;
            }
            boolean camera2Supported = true;
            for (String id : idList) {
                if (id == null || id.trim().isEmpty()) {
                    camera2Supported = false;
                    break;
                }

                CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                Integer level = chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // level is an Integer unboxed for the comparison. A null level throws, and the
                // catch below turns that into false.
                if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    camera2Supported = false;
                    Log.i("aaa", "ccc");
                    break;
                }
            }
            return camera2Supported;
        } catch (Throwable ignore) {

        }
        // Reached when any call in the block throws, including when the camera service denies
        // access.
        return false;
    }
}
