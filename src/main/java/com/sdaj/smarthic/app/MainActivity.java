/*
 * Opens the web front end once Cordova's own onCreate has prepared the activity.
 */
package com.sdaj.smarthic.app;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: Cordova's activity loading the web front end (res/xml/config.xml).
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launchUrl is set during super.onCreate, so loading must follow that call.
        loadUrl(launchUrl);
    }
}
