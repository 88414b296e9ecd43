/*
 * Takes a single still photo with the legacy camera API. The camera opens once the preview surface
 * exists and is released when the surface goes away or a picture arrives. A tap on the button
 * disables it and starts the capture. The JPEG callback then releases the camera, writes the bytes
 * through savePicture, announces the resulting name through onPictureSaved and closes the
 * activity. The two static helpers are shared with NativeCamera2Activity.
 */
package com.elreto.main.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elreto.main.base.NativeMessage;
import com.elreto.main.constant.GeneralConstant;
import com.elreto.main.log.SmartLog;
import com.sdaj.smarthic.app.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用 android.hardware.Camera 预览并拍一张照片，保存到 SDCARD_DIR 下，
 * 通过 EventBus 发出图片相对路径后关闭
 */
@SuppressWarnings("deprecation")
public class NativeCamera1Activity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "NativeCamera1Activity";

    private Camera mCamera;
    private View mTakePictureButton;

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
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening here ties the camera to the surface's lifetime, because startPreview needs the
        // display already attached.
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            SmartLog.loge(TAG, "open camera failed: " + e.getMessage());
            // Also covers the case where open succeeded but attaching the preview failed;
            // releaseCamera does nothing while mCamera is still null.
            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void takePicture() {
        // Null before the surface exists, after a failed open, and once the camera was released.
        if (mCamera == null) {
            return;
        }
        // 只拍一张
        mTakePictureButton.setEnabled(false);
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The camera is released before the file write, so the device is freed even if
                // saving fails; finish runs either way, and a failed save posts no message.
                releaseCamera();
                onPictureSaved(savePicture(data));
                finish();
            }
        });
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 把 JPEG 数据存为 SDCARD_DIR 下的新文件，返回相对 SDCARD_DIR 的路径，失败返回 null
     */
    static String savePicture(byte[] jpeg) {
        // The name is only the file name, such as IMG_<millis>.jpg. Because SDCARD_DIR ends in a
        // slash, appending it gives a valid path, and the name alone is the path relative to that
        // folder.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        File file = new File(GeneralConstant.SDCARD_DIR + name);
        // Creates SDCARD_DIR if it is missing; the result is ignored, and a real failure shows up
        // as an IOException from the stream.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even when write throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(jpeg);
        } catch (IOException e) {
            SmartLog.loge(TAG, "save picture failed: " + e.getMessage());
            return null;
        }
        SmartLog.logi(TAG, "picture saved: " + file.getAbsolutePath());
        return name;
    }

    /**
     * 通知 OpenCVPlugin 拍到的图片
     */
    static void onPictureSaved(String name) {
        // A null name from a failed save posts nothing.
        if (name != null) {
            EventBus.getDefault().post(new NativeMessage(name));
        }
    }
}
