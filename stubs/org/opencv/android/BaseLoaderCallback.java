// Stand-in for OpenCV for Android's org.opencv.android.BaseLoaderCallback (not served by a registry).
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    /**
     * appContext is dropped and onManagerConnected stays abstract here, while OpenCV's
     * BaseLoaderCallback keeps the context and handles each status itself.
     */
    public BaseLoaderCallback(Context appContext) {
    }
}
