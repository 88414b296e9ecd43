/*
 * Takes a single JPEG with the camera2 API, with every callback on the main-thread handler.
 * onCreate prepares a one-image JPEG ImageReader, and surfaceCreated opens the first listed
 * camera. onOpened builds a session over both the preview surface and the reader surface, and
 * onConfigured starts a repeating preview request. takePicture sends one still capture aimed only
 * at the reader; onImageAvailable copies the bytes, closes the camera and reuses
 * NativeCamera1Activity's save and post helpers before finishing. Fields are set as each stage
 * completes, and null checks cover stages that never finished.
 */
package com.elreto.main.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elreto.main.log.SmartLog;
import com.sdaj.smarthic.app.R;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 用 camera2 预览并拍一张 JPEG 照片，保存到 SDCARD_DIR 下，
 * 通过 EventBus 发出图片相对路径后关闭
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NativeCamera2Activity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "NativeCamera2Activity";

    // 照片尺寸，常见摄像头都支持的 JPEG 尺寸
    private static final int PICTURE_WIDTH = 640;
    private static final int PICTURE_HEIGHT = 480;

    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private ImageReader mImageReader;
    private Surface mPreviewSurface;
    private View mTakePictureButton;
    // 相机回调都在主线程
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_camera);

        SurfaceView preview = findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);

        mTakePictureButton = findViewById(R.id.take_picture);
        mTakePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        // maxImages is 1, so each acquired image must be closed before another can be delivered;
        // the reader size fixes the JPEG resolution whatever the preview size is.
        mImageReader = ImageReader.newInstance(PICTURE_WIDTH, PICTURE_HEIGHT, ImageFormat.JPEG, 1);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireNextImage();
                // A JPEG Image holds its whole compressed stream in one plane; the bytes are
                // copied out because the buffer is invalid after image.close.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] jpeg = new byte[buffer.remaining()];
                buffer.get(jpeg);
                image.close();

                // Closed before saving, as in the camera1 flow; the activity finishes even if the
                // save fails, in which case nothing is posted.
                closeCamera();
                NativeCamera1Activity.onPictureSaved(NativeCamera1Activity.savePicture(jpeg));
                finish();
            }
        }, mHandler);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Must be set before openCamera, since onOpened and the preview request both target it.
        mPreviewSurface = holder.getSurface();
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // An empty id list throws ArrayIndexOutOfBoundsException, and a missing camera
            // permission throws SecurityException; both are RuntimeExceptions caught below, and
            // the activity closes.
            String cameraId = manager.getCameraIdList()[0];
            manager.openCamera(cameraId, mStateCallback, mHandler);
        } catch (CameraAccessException | RuntimeException e) {
            SmartLog.loge(TAG, "open camera failed: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the close done in surfaceDestroyed; the null checks in closeCamera make the
        // second call do nothing.
        closeCamera();
        // The reader is closed only here, after the camera, because the session may target its
        // surface until then.
        mImageReader.close();
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            try {
                // Both surfaces must be given now, because a capture can only target surfaces the
                // session was created with; takePicture depends on the reader surface being
                // listed.
                camera.createCaptureSession(Arrays.asList(mPreviewSurface, mImageReader.getSurface()),
                        mSessionCallback, mHandler);
            } catch (CameraAccessException e) {
                SmartLog.loge(TAG, "create session failed: " + e.getMessage());
                finish();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Drops the device without finishing; a session configured later is then ignored by
            // onConfigured.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            SmartLog.loge(TAG, "camera error: " + error);
            camera.close();
            mCameraDevice = null;
            finish();
        }
    };

    private final CameraCaptureSession.StateCallback mSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The device may have been closed by a disconnect, an error or surfaceDestroyed before
            // configuration finished; the session is then not kept.
            if (mCameraDevice == null) {
                return;
            }
            mCaptureSession = session;
            try {
                // Preview targets only the display surface, so the reader receives images only
                // from the explicit still capture.
                CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                builder.addTarget(mPreviewSurface);
                session.setRepeatingRequest(builder.build(), null, mHandler);
            } catch (CameraAccessException e) {
                // A preview failure is only logged; the session stays stored, so a capture can
                // still be tried.
                SmartLog.loge(TAG, "start preview failed: " + e.getMessage());
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            SmartLog.loge(TAG, "configure session failed");
            finish();
        }
    };

    private void takePicture() {
        // Null until onConfigured, and again after closeCamera.
        if (mCaptureSession == null) {
            return;
        }
        // 只拍一张，图片由 mImageReader 收到
        mTakePictureButton.setEnabled(false);
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            mCaptureSession.capture(builder.build(), null, mHandler);
        } catch (CameraAccessException e) {
            SmartLog.loge(TAG, "capture failed: " + e.getMessage());
            // Re-enabled only when the request could not be submitted, so the user can try again.
            mTakePictureButton.setEnabled(true);
        }
    }

    private void closeCamera() {
        // The session is closed before its device.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }
}
