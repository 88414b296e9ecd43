// Stand-in for the VelreVia camera SDK's play state callback.
package com.velrevia.callback;

import com.velrevia.control.HiCamera;

public interface ICameraPlayStateCallback {
    /** Playback position, seconds since the recording's start. */
    void callbackPlayUTC(HiCamera camera, int time);

    /** 0 play start, 1 play end, 3 recording start, 4 recording end. */
    void callbackState(HiCamera camera, int state, int width, int height);
}
