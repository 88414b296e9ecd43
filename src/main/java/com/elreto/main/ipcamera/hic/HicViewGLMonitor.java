/*
 * SDK GL monitor view that also stores the HicCamera it is meant to show, set through setCamera.
 */
package com.elreto.main.ipcamera.hic;

import android.content.Context;
import android.util.AttributeSet;

import com.velrevia.control.HiGLMonitor;

/**
 * 显示 VelreVia 摄像头画面的监视器
 */
public class HicViewGLMonitor extends HiGLMonitor {
    private HicCamera mCamera;

    public HicViewGLMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCamera(HicCamera camera) {
        mCamera = camera;
    }
}
