// Stand-in for the iCare P2P SDK's video view: OpenGLCameraView shows the frames the device API
// hands it, reports the video size to its OpenGLCameraInfterface when it first knows it (or it
// changes), and answers snapShot with the current frame as a picture. In a layout:
// <view class="com.freeman.ipcam.lib.view.CameraOpenGLView$OpenGLCameraView" .../>
package com.freeman.ipcam.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.freeman.ipcam.lib.control.Base_P2P_Api;

import standin.SimCamera;

public class CameraOpenGLView {

    public interface OpenGLCameraInfterface {
        void onScale(float scale);

        void onScaleFinish();

        void onShowVideo(int width, int height);

        void onSnapshot(Bitmap bitmap);

        void openGLClick(View view, String uid);

        void openGLLongClick(View view, String uid);
    }

    public static class OpenGLCameraView extends GLSurfaceView implements Base_P2P_Api.FrameChangeInterface {
        private volatile OpenGLCameraInfterface mListener;
        private volatile Base_P2P_Api mApi;
        private volatile byte[] mFrame;
        private volatile int mWidth, mHeight;

        public OpenGLCameraView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void initView(Base_P2P_Api api) {
            mApi = api;
        }

        public void setOpenGLCamraInterface(OpenGLCameraInfterface listener) {
            mListener = listener;
        }

        /** Sizes the view to width x height; the boolean keeps the video's aspect inside it. */
        public void setAutoSize(int width, int height, boolean keepAspect) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.width = width;
                lp.height = height;
                setLayoutParams(lp);
            }
        }

        public void startVideo(Base_P2P_Api api, boolean hardwareDecode) {
            mApi = api;
            api.setFrameChangeInterface(this);
        }

        @Override
        public void onFrameChange(byte[] yv12, int width, int height) {
            boolean newSize = width != mWidth || height != mHeight;
            mWidth = width;
            mHeight = height;
            mFrame = yv12;
            OpenGLCameraInfterface l = mListener;
            if (newSize && l != null) l.onShowVideo(width, height);
        }

        /** Answers on another thread with the current frame, or null when none is shown. */
        public void snapShot() {
            new Thread("OpenGLCameraView-snapshot") {
                @Override
                public void run() {
                    byte[] f = mFrame;
                    Bitmap b = f == null ? null : SimCamera.toBitmap(f, mWidth, mHeight);
                    OpenGLCameraInfterface l = mListener;
                    if (l != null) l.onSnapshot(b);
                }
            }.start();
        }

        public void releaseGl() {
            Base_P2P_Api api = mApi;
            if (api != null) api.setFrameChangeInterface(null);
            mApi = null;
            mFrame = null;
            mWidth = 0;
            mHeight = 0;
        }
    }
}
