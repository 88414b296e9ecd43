// Stand-in for the VelreVia camera SDK's log helper: logs only when the "HiLog" tag is loggable
// at DEBUG (e.g. `setprop log.tag.HiLog DEBUG`), as several calls run on every frame.
package com.velrevia.base;

import android.util.Log;

public class HiLog {
    private static final String TAG = "HiLog";

    public static void e(String msg) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.e(TAG, msg);
        }
    }
}
