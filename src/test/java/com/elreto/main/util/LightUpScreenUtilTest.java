/*
 * Drives LightUpScreenUtil's static wake lock through Robolectric's PowerManager shadow and the
 * main looper's clock. init creates the tagged lock. wakeUpAndUnlock takes the lock only while the
 * screen is not interactive and frees it after 3 seconds. postponeScreenSleep holds the lock for
 * the system screen-off timeout, or does not take it at all when that setting is absent.
 */
package com.elreto.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LightUpScreenUtilTest {
    @Test
    public void wakesTheScreenForThreeSecondsAndHoldsItForTheSleepTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        // as on a fresh start: plugin tests in the same sandbox may have run init with an earlier app
        ReflectionHelpers.setStaticField(LightUpScreenUtil.class, "mPowerManager", null);
        LightUpScreenUtil.init(app);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("WedoneLightUp", shadowOf(lock).getTag());

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        LightUpScreenUtil.wakeUpAndUnlock();
        assertFalse("screen already on", lock.isHeld());

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        LightUpScreenUtil.wakeUpAndUnlock();
        assertTrue(lock.isHeld());
        // At 2900 ms of the 3000 the lock is still held; the next 100 ms reach the release time,
        // so the two checks pin the delay to exactly 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertFalse(lock.isHeld());

        // With the timeout setting removed, postponeScreenSleep has no duration to use and takes
        // no lock.
        Settings.System.putString(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, null);
        LightUpScreenUtil.postponeScreenSleep();
        assertFalse("no timeout setting", lock.isHeld());

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        LightUpScreenUtil.postponeScreenSleep();
        assertTrue(lock.isHeld());
        // 60001 ms passes the 60000 ms timeout by one, so the delayed release has run.
        shadowOf(Looper.getMainLooper()).idleFor(60001, TimeUnit.MILLISECONDS);
        assertFalse(lock.isHeld());
    }
}
