/*
 * Turns the screen on and keeps it awake through one static bright wake lock. init must run first
 * to set the PowerManager, the lock and the context that the other two methods use.
 */
package com.elreto.main.util;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

public class LightUpScreenUtil {
    private static PowerManager mPowerManager;
    private static PowerManager.WakeLock mWakeLock;
    private static Context mContext;

    /**
     * The context is replaced on every call, but the PowerManager and wake lock are created only
     * on the first call.
     */
    public static void init(Context context) {
        mContext = context;
        if (mPowerManager == null) {
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on, not just keep
            // it on.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WedoneLightUp");
        }
    }

    public static void wakeUpAndUnlock() {
        // Acts only when the screen is off; the lock is held for 3000 ms and then released by a
        // Handler on the calling thread's Looper.
        boolean isScreenOn = mPowerManager.isScreenOn();
        if (!isScreenOn) {
            /*点亮屏幕*/
            mWakeLock.acquire();
            /*在3秒后释放*/
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWakeLock.release();
                }
            }, 3000);
        }
    }

    public static void postponeScreenSleep() {
        try {
            int sleepTime = android.provider.Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            // Holds the lock for the system screen-off timeout in milliseconds, so the screen
            // stays on for about one more full timeout period.
            mWakeLock.acquire(sleepTime);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }
}
