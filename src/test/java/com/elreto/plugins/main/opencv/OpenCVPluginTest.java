/*
 * Tests the opencv Cordova plugin end to end through CordovaBridge: savePictureData turns a
 * picture under GeneralConstant.SDCARD_DIR into key points and descriptors, matchPicture compares
 * a picture with the saved descriptions in a folder, and takePicture opens a camera screen.
 * Pictures are drawn with OpenCV itself, so the data is reproducible from a kind, a seed and a
 * shift. Plugin answers come back as Cordova's status header plus a typed payload, such as "S11"
 * and "s…". The camera tests either take Robolectric's Camera1 path or add a Camera2 device plus
 * two shadows that hand a known JPEG to the app.
 */
package com.elreto.plugins.main.opencv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elreto.main.camera.NativeCamera1Activity;
import com.elreto.main.camera.NativeCamera2Activity;
import com.elreto.main.constant.GeneralConstant;
import com.sdaj.smarthic.app.CordovaBridge;
import com.sdaj.smarthic.app.R;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class OpenCVPluginTest {
    private CordovaBridge bridge;

    @Before
    public void setUp() {
        // Every test starts the app anew; setUp reports camera hardware present and creates the
        // desc folder used as the description store.
        bridge = new CordovaBridge();
        shadowOf(bridge.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        new File(GeneralConstant.SDCARD_DIR + "desc").mkdirs();
        assertTrue(OpenCVLoader.initDebug()); // openpnp's natives for this machine, also for drawing the pictures
    }

    /** Draws a 640x480 gray scene (0: shapes and text, 1: lines and text, 2: noise only) and returns it. */
    private static Mat scene(int kind, int seed, int shift) {
        // Background is 200 for the drawn scenes and 60 for noise-only pictures.
        Mat m = new Mat(480, 640, CvType.CV_8UC1, new Scalar(kind == 2 ? 60 : 200));
        if (kind == 0) {
            Imgproc.rectangle(m, new Point(60 + shift, 50), new Point(220 + shift, 190), new Scalar(20), -1);
            Imgproc.circle(m, new Point(420 + shift, 140), 80, new Scalar(90), 6);
            Imgproc.putText(m, "SMART 42", new Point(80 + shift, 380), Imgproc.FONT_HERSHEY_SIMPLEX, 3, new Scalar(0), 8);
        } else if (kind == 1) {
            for (int i = 0; i < 8; i++) {
                Imgproc.line(m, new Point(40 + i * 70 + shift, 40), new Point(600 - i * 50 + shift, 440), new Scalar(30 * (i % 3)), 4);
            }
            Imgproc.putText(m, "hic", new Point(200 + shift, 300), Imgproc.FONT_HERSHEY_COMPLEX, 5, new Scalar(250), 10);
        }
        // Seeding OpenCV's generator makes the same seed give the same noise, so a scene can be
        // redrawn with other noise by changing only the seed.
        Core.setRNGSeed(seed);
        Mat noise = new Mat(480, 640, CvType.CV_8UC1);
        // Noise spans 0 to 25 on drawn scenes and 0 to 120 on noise-only pictures.
        Core.randu(noise, 0, kind == 2 ? 120 : 25);
        // Core.add saturates 8-bit values, so bright pixels clip at 255 instead of wrapping.
        Core.add(m, noise, m);
        if (kind == 2) {
            // Only the noise-only picture is smoothed, which leaves it without the sharp corners
            // the drawn scenes have.
            Imgproc.blur(m, m, new org.opencv.core.Size(3, 3));
        }
        return m;
    }

    private static void save(String name, int kind, int seed, int shift) {
        // Fails the test at once if the picture could not be written, rather than later inside the
        // plugin.
        assertTrue(Imgcodecs.imwrite(GeneralConstant.SDCARD_DIR + name, scene(kind, seed, shift)));
    }

    /** savePictureData's answer (a kept OK string) as a JSON object. */
    private JSONObject describe(String name, String callbackId) throws Exception {
        // The arguments are a JSON array holding the picture's name relative to SDCARD_DIR.
        bridge.exec("opencv", "savePictureData", callbackId, "[\"" + name + "\"]");
        String[] m = bridge.next(callbackId, 5000);
        // "S11" is success, keepCallback 1 and Cordova's status 1 (OK).
        assertEquals("S11", m[0]);
        // substring(1) drops the "s" string-type prefix of the payload before parsing it as JSON.
        return new JSONObject(m[1].substring(1));
    }

    @Test
    public void savePictureDataAnswersKeyPointCountAndDescriptors() throws Exception {
        save("a.png", 0, 1, 0);
        JSONObject answer = describe("a.png", "save1");
        int keyPoints = answer.getInt("mat_of_key_point_num");
        // A drawn scene gives plenty of key points; more than 100 shows the picture was really
        // analysed.
        assertTrue(keyPoints > 100);
        Mat descriptors = OpenCVUtil.matFromJson(answer.getString(GeneralConstant.MAT));
        // One descriptor row per key point, each 32 single-byte columns.
        assertEquals(keyPoints, descriptors.rows());
        assertEquals(32, descriptors.cols());
        assertEquals(CvType.CV_8UC1, descriptors.type());
    }

    @Test
    public void matchPictureAnswersTheSavedDescriptionOfTheSamePictureOnly() throws Exception {
        save("a.png", 0, 1, 0);
        save("b.png", 1, 2, 0);
        // Stores each picture's description as a JSON file named after it, which is what
        // matchPicture later answers with.
        Files.write(new File(GeneralConstant.SDCARD_DIR + "desc/a.json").toPath(), describe("a.png", "s1").toString().getBytes("UTF-8"));
        Files.write(new File(GeneralConstant.SDCARD_DIR + "desc/b.json").toPath(), describe("b.png", "s2").toString().getBytes("UTF-8"));

        save("shot.png", 1, 7, 4); // b again: other noise, moved by 4 pixels
        save("shot2.png", 0, 8, 4); // a again
        bridge.exec("opencv", "matchPicture", "m1", "[\"shot.png\",\"desc\"]");
        bridge.exec("opencv", "matchPicture", "m3", "[\"shot2.png\",\"desc\"]"); // before m1 is answered
        // "S01" is success with keepCallback 0; the payload is "s" plus the name of the matching
        // description file.
        assertArrayEquals(new String[] {"S01", "sb.json"}, bridge.next("m1", 5000));
        assertArrayEquals(new String[] {"S01", "sa.json"}, bridge.next("m3", 5000));
        bridge.exec("opencv", "matchPicture", "m0", "[\"gone.png\",\"desc\"]"); // a picture that is not there
        assertArrayEquals(new String[] {"S01", "snomatch"}, bridge.next("m0", 5000));
        bridge.exec("opencv", "matchPicture", "m4", "[\"shot.png\",\"none\"]"); // no saved descriptions yet
        assertArrayEquals(new String[] {"S01", "snomatch"}, bridge.next("m4", 5000));

        save("other.png", 2, 9, 0);
        bridge.exec("opencv", "matchPicture", "m2", "[\"other.png\",\"desc\"]");
        // A noise-only picture shares no structure with either stored scene, so it must not be
        // matched.
        assertArrayEquals(new String[] {"S01", "snomatch"}, bridge.next("m2", 5000));
    }

    @Test
    public void pathsLeavingSdcardDirAreInvalid() {
        // "F09" is a failure with Cordova's status 9 (ERROR) and the message "Invalid path".
        bridge.exec("opencv", "savePictureData", "v1", "[\"../a.png\"]");
        assertArrayEquals(new String[] {"F09", "sInvalid path"}, bridge.next("v1", 1000));
        // The description folder argument is checked too; this one climbs above SDCARD_DIR before
        // coming back.
        bridge.exec("opencv", "matchPicture", "v2", "[\"a.png\",\"desc/../../desc\"]");
        assertArrayEquals(new String[] {"F09", "sInvalid path"}, bridge.next("v2", 1000));
    }

    @Test
    public void withoutCameraHardwareEveryActionIsInvalid() {
        // Turns the camera feature back off after setUp enabled it.
        shadowOf(bridge.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        save("a.png", 0, 1, 0);
        String[][] calls = {{"takePicture", "[]"}, {"savePictureData", "[\"a.png\"]"}, {"matchPicture", "[\"a.png\",\"desc\"]"}};
        for (String[] call : calls) {
            // The action name doubles as the callback id, so each answer can be fetched
            // separately.
            bridge.exec("opencv", call[0], call[0], call[1]);
            // "F07" is a failure with Cordova's status 7 (INVALID_ACTION), returned for every
            // action once the camera is gone.
            assertArrayEquals(call[0], new String[] {"F07", "sInvalid action"}, bridge.next(call[0], 1000));
        }
        // takePicture must not have opened a camera screen either.
        assertNull(shadowOf(bridge.activity).getNextStartedActivity());
    }

    /** takePicture, then the user takes the shot on the screen it opened; returns that screen. */
    private <T extends Activity> T shoot(Class<T> screen) {
        bridge.exec("opencv", "takePicture", "t1", "[]");
        Intent intent = shadowOf(bridge.activity).getNextStartedActivity();
        // The started screen shows which camera API the plugin picked, and the mode extra must be
        // 0.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("mode", -1));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        // The fake holder's callbacks are invoked by hand here so the screen receives its preview
        // surface before the shot is taken.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Lets the work the screen posted on surface creation run before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.take_picture).performClick();
        return activity;
    }

    private File savedPicture() {
        // The takePicture answer is "s" plus the picture's path relative to SDCARD_DIR.
        String payload = bridge.result("t1", 5000);
        assertTrue(payload, payload.startsWith("s"));
        return new File(GeneralConstant.SDCARD_DIR + payload.substring(1));
    }

    @Test
    public void takePictureUsesCamera1WithoutCamera2AndAnswersThePicturePath() {
        Activity screen = shoot(NativeCamera1Activity.class);
        assertTrue(savedPicture().isFile()); // Robolectric's Camera hands over an empty JPEG
        assertTrue(screen.isFinishing());
    }

    /** The camera: each capture fills its targets with one frame, whose only plane holds JPEG. */
    static byte[] sensorJpeg;

    /**
     * Shadows the Camera2 session so every capture posts one drawn frame to each target surface;
     * it returns 1 as the capture's sequence id.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class CapturingSession extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            for (Surface target : request.getTargets()) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            return 1;
        }
    }

    /**
     * Shadows the image ImageReader delivers so that its planes come from sensorJpeg rather than
     * from native code.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            // The plane class is not public, so it is found and its constructor called through
            // reflection; the constructor takes the outer image first.
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> c = plane.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            c.setAccessible(true);
            Object planes = Array.newInstance(plane, 1);
            // A single plane with both int arguments 0, whose buffer wraps sensorJpeg; the buffer
            // is read as JPEG bytes.
            Array.set(planes, 0, c.newInstance(image, 0, 0, ByteBuffer.wrap(sensorJpeg)));
            return planes;
        }
    }

    @Test
    @Config(shadows = {CapturingSession.class, JpegImage.class})
    public void takePictureUsesCamera2WhereTheDeviceHasItAndAnswersThePicturePath() throws Exception {
        // A FULL hardware level on camera "0" is what the device needs to show for the plugin to
        // choose NativeCamera2Activity.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf((CameraManager) bridge.activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        MatOfByte jpeg = new MatOfByte();
        Imgcodecs.imencode(".jpg", scene(0, 3, 0), jpeg);
        // Must be set before shoot, because the JpegImage shadow reads it when the capture
        // arrives.
        sensorJpeg = jpeg.toArray();

        Activity screen = shoot(NativeCamera2Activity.class);
        // The saved file must hold exactly the bytes the sensor delivered.
        assertArrayEquals(sensorJpeg, Files.readAllBytes(savedPicture().toPath()));
        assertTrue(screen.isFinishing());
    }
}
