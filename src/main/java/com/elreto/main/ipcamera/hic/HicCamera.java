/*
 * Project subclass of the SDK's HiCamera that can register itself in the shared CameraList.
 */
package com.elreto.main.ipcamera.hic;

import android.content.Context;

import com.elreto.main.constant.IpCameraConstant;
import com.velrevia.control.HiCamera;

/**
 * 项目中的 VelreVia 摄像头
 */
public class HicCamera extends HiCamera {

    public HicCamera(Context context, String uid, String username, String password) {
        super(context, uid, username, password);
    }

    // 加入摄像头列表，供同一 uid 复用
    public void saveInCameraList() {
        // Adds without checking for duplicates, so calling this twice lists the camera twice.
        IpCameraConstant.CameraList.add(this);
    }
}
