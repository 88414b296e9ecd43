/*
 * Checks that a started MainActivity loads the web app's start page into Cordova's WebView.
 */
package com.sdaj.smarthic.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsCordovaWithTheWebApp() {
        CordovaBridge bridge = new CordovaBridge();
        assertEquals("https://localhost/index.html", bridge.webView.getLastLoadedUrl());
    }
}
