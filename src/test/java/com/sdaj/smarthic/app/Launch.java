/*
 * Starts one screen under Robolectric and prints its visible texts and WebView URLs for a manual
 * look. A launch.uri opens CameraPlayer with a VIEW intent, otherwise a launch.url opens
 * AllVlcsPlayer with a url extra, and otherwise the app starts through CordovaBridge and lists the
 * loaded page and the registered plugins. After a wait it prints the screen's class, its view tree
 * and the latest toast.
 */
package com.sdaj.smarthic.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elreto.main.ipcamera.CameraPlayer;
import com.elreto.main.ipcamera.vlc.AllVlcsPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, and prints what the screen holds.
 * mvn test -Dtest=Launch [-Dlaunch.uri=wdnrtsp://...] [-Dlaunch.url=rtsp://...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        String uri = System.getProperty("launch.uri");
        String url = System.getProperty("launch.url");
        Activity activity;
        // launch.uri wins when both properties are given; an empty value counts as absent.
        if (uri != null && !uri.isEmpty()) {
            activity = Robolectric.buildActivity(CameraPlayer.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        } else if (url != null && !url.isEmpty()) {
            activity = Robolectric.buildActivity(AllVlcsPlayer.class,
                    new Intent().putExtra("url", url)).setup().get();
        } else {
            CordovaBridge bridge = new CordovaBridge();
            activity = bridge.activity;
            System.out.println("loaded: " + bridge.webView.getLastLoadedUrl());
            for (org.apache.cordova.PluginEntry e : bridge.appView.getPluginManager().getPluginEntries()) {
                System.out.println("plugin: " + e.service + " -> " + e.pluginClass);
            }
        }
        // Real-time wait, 1000 ms unless launch.wait is set, then the looper runs what was posted
        // meanwhile.
        Thread.sleep(Long.getLong("launch.wait", 1000));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("tip: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View v, String indent) {
        // An invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text print nothing; every printed line uses the same indent,
        // whatever its depth.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        } else if (v instanceof android.webkit.WebView) {
            System.out.println(indent + "WebView: " + org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
