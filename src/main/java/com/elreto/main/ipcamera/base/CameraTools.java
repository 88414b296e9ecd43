/*
 * Formats millisecond timestamps as text in the default time zone, with a new formatter for each
 * call.
 */
package com.elreto.main.ipcamera.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraTools {
    /**
     * The time fields are literal zeros, so every instant of one day gives the same string.
     */
    public static String sdfTimeDay(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(new Date(millis));
    }

    public static String sdfTimeSec(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
