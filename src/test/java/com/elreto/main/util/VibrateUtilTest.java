/*
 * Initialises VibrateUtil with the test application, then reads Robolectric's Vibrator shadow
 * after each call. A one-shot vibration records its duration, a pattern call records the pattern
 * and its repeat index, and vibrateCancel leaves the vibrator cancelled.
 */
package com.elreto.main.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibrateUtilTest {
    @Test
    public void vibratesThePhoneAndCancels() {
        VibrateUtil.init(RuntimeEnvironment.getApplication());
        ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
        VibrateUtil.vibrate(500);
        assertTrue(vibrator.isVibrating());
        assertEquals(500, vibrator.getMilliseconds());
        // The repeat index 1 points into the pattern array, and the shadow's recorded repeat is
        // compared with that same index.
        VibrateUtil.vibrate(new long[] {0, 100, 50}, 1);
        assertArrayEquals(new long[] {0, 100, 50}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        VibrateUtil.vibrateCancel();
        assertTrue(vibrator.isCancelled());
    }
}
