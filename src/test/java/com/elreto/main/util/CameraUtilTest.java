/*
 * Checks two CameraUtil probes against Robolectric's shadowed system services.
 * isCameraHardwareExist follows the package manager's camera feature flag. hasCamera2 is true only
 * when the CameraManager lists at least one camera and none of them reports the legacy level or an
 * unset level. A helper builds camera characteristics that carry a chosen hardware level.
 */
package com.elreto.main.util;

import static android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cameraHardwareFollowsTheSystemFeature() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(CameraUtil.isCameraHardwareExist(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertFalse(CameraUtil.isCameraHardwareExist(app));
    }

    @Test
    public void camera2OnlyWhenEveryCameraIsBeyondLegacy() {
        ShadowCameraManager cameras = shadowOf(app.getSystemService(CameraManager.class));
        // A null context gives false instead of throwing.
        assertFalse(CameraUtil.hasCamera2(null));
        assertFalse("no camera", CameraUtil.hasCamera2(app));
        cameras.addCamera("0", camera(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL));
        assertTrue(CameraUtil.hasCamera2(app));
        cameras.addCamera("1", camera(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY));
        assertFalse("one legacy camera", CameraUtil.hasCamera2(app));
        // Camera 1 is removed so the next case tests the unset level on its own, not hidden behind
        // the legacy camera.
        cameras.removeCamera("1");
        cameras.addCamera("2", ShadowCameraCharacteristics.newCameraCharacteristics());
        assertFalse("level unknown", CameraUtil.hasCamera2(app));
    }

    /**
     * Builds empty characteristics and sets only the hardware level key, the one key these cases
     * vary.
     */
    private static CameraCharacteristics camera(int level) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(INFO_SUPPORTED_HARDWARE_LEVEL, level);
        return c;
    }
}
