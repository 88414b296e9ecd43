// Stand-in for OpenCV for Android's org.opencv.android.OpenCVLoader (not served by a registry):
// loads the native library that org.openpnp:opencv carries for this machine.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** There is no OpenCV Manager app here: loads the same library and reports the outcome. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean loaded = initDebug();
        // The callback runs before initAsync returns, unlike OpenCV, which reports later once the
        // Manager service answers.
        callback.onManagerConnected(loaded ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return loaded;
    }
}
