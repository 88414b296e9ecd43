// Stand-in for OpenCV for Android's org.opencv.android.BaseLoaderCallback (not served by a registry).
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }
}
