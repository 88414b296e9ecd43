// Stand-in for the VelreVia camera SDK's entry class (com.velrevia.sdk.VelreViaSDK), which no registry serves.
package com.velrevia.sdk;

public class VelreViaSDK {
    public static void init(VelreViaInitCallback callback) {
        callback.onSuccess(0, 0);
    }

    public interface VelreViaInitCallback {
        void onSuccess(int arg0, int arg1);

        void onFali(int arg0, int arg1);
    }
}
