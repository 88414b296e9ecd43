// Stand-in for the VelreVia camera SDK's entry point: init reports whether the SDK is ready.
package com.velrevia.sdk;

public class VelreViaSDK {
    private static boolean sInitialized;

    public interface VelreViaInitCallback {
        void onSuccess(int code, int arg);

        void onFali(int code, int arg);
    }

    /** Initialises once; a second call reports failure code 1 (already initialised). */
    public static void init(VelreViaInitCallback callback) {
        boolean first;
        synchronized (VelreViaSDK.class) {
            first = !sInitialized;
            sInitialized = true;
        }
        if (callback == null) return;
        if (first) {
            callback.onSuccess(0, 0);
        } else {
            callback.onFali(1, 0);
        }
    }
}
