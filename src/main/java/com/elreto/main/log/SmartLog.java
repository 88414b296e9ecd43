/*
 * Wraps android.util.Log behind one static switch, so all four levels print only after
 * setLogSwitch(true).
 */
package com.elreto.main.log;

import android.util.Log;

public class SmartLog {
    /**
     * Off by default, so nothing is logged until a caller turns the switch on.
     */
    private static boolean isDebugNeeded = false;

    public static void setLogSwitch(boolean isDebug) {
        isDebugNeeded = isDebug;
    }

    public static void logi(String tag, String msg) {
        if (isDebugNeeded) {
            Log.i(tag, msg);
        }
    }

    public static void logd(String tag, String msg) {
        if (isDebugNeeded) {
            Log.d(tag, msg);
        }
    }

    public static void loge(String tag, String msg) {
        if (isDebugNeeded) {
            Log.e(tag, msg);
        }
    }

    public static void logv(String tag, String msg) {
        if (isDebugNeeded) {
            Log.v(tag, msg);
        }
    }
}
