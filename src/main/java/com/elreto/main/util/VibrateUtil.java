/*
 * Static wrappers over the system Vibrator; init must run once before any vibrate or cancel call.
 */
package com.elreto.main.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {
    private static Vibrator mVibrator;

    public static void init(Context context) {
        if (mVibrator == null) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public static void vibrate(long milliseconds) {
        mVibrator.vibrate(milliseconds);
    }

    /**
     * pattern alternates off and on durations in ms; repeat is the index at which to loop, or -1
     * to play once.
     */
    public static void vibrate(long[] pattern, int repeat) {
        mVibrator.vibrate(pattern, repeat);
    }

    public static void vibrateCancel() {
        mVibrator.cancel();
    }
}
