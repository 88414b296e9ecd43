// Stand-in for OpenCV for Android's org.opencv.android.LoaderCallbackInterface (not served by a registry).
package org.opencv.android;

/**
 * Only two of the library's status codes are declared, and there is no onPackageInstall.
 */
public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
