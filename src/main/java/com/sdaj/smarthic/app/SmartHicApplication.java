/*
 * Stores itself in a static field when the process starts, so getInstance returns null only before
 * onCreate has run.
 */
package com.sdaj.smarthic.app;

import android.app.Application;

/** Keeps the application context for classes that have no other (the shared Bluetooth client). */
public class SmartHicApplication extends Application {
    private static SmartHicApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Application getInstance() {
        return sInstance;
    }
}
