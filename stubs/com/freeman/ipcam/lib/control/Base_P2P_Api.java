// Stand-in for the iCare P2P SDK's per-device API: hands the device's decoded frames to a view.
package com.freeman.ipcam.lib.control;

public class Base_P2P_Api {
    /** Receives decoded YV12 frames. */
    public interface FrameChangeInterface {
        void onFrameChange(byte[] yv12, int width, int height);
    }

    volatile FrameChangeInterface mFrameSink;

    public void setFrameChangeInterface(FrameChangeInterface sink) {
        mFrameSink = sink;
    }
}
