// Stand-in for the VelreVia camera SDK's IO session callback (IO-control replies, session states).
package com.velrevia.callback;

import com.velrevia.control.HiCamera;

public interface ICameraIOSessionCallback {
    void receiveIOCtrlData(HiCamera camera, int commandType, byte[] data, int status);

    /** 0 disconnected, 1 connecting, 2 connected, 3 wrong user or password, 4 logged in. */
    void receiveSessionState(HiCamera camera, int state);
}
