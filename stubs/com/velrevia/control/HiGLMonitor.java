// Stand-in for the VelreVia camera SDK's GL monitor view: a GLSurfaceView drawn by the project's
// HiGLRender, which the camera stand-in (HiCamera) feeds with YV12 frames.
package com.velrevia.control;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class HiGLMonitor extends GLSurfaceView {
    final HiGLRender mRender;

    public HiGLMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // HiGLRender asks for GLES 2 itself, so it is made before the renderer is set.
        mRender = new HiGLRender(this, context);
        setRenderer(mRender);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRender.setScreenSize(w, h);
        mRender.setMatrix(0, 0, w, h);
    }

    /** A decoded frame from the camera: stored in the renderer, then drawn. */
    void pushFrame(byte[] yv12, int width, int height) {
        if (mRender.writeSample(yv12, width, height) == 1) {
            requestRender();
        }
    }
}
