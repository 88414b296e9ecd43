// Stand-in for the VelreVia camera SDK's entry class (com.velrevia.sdk.VelreViaSDK), which no registry serves.
package com.velrevia.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VelreViaSDK {
    /** The callbacks init was called with, in order (tests read it). */
    public static final List<VelreViaInitCallback> initCallbacks = new CopyOnWriteArrayList<>();

    public static void init(VelreViaInitCallback callback) {
        initCallbacks.add(callback);
        callback.onSuccess(0, 0);
    }

    public interface VelreViaInitCallback {
        void onSuccess(int arg0, int arg1);

        void onFali(int arg0, int arg1);
    }
}
