/*
 * Acts as cordova.js toward a Robolectric MainActivity: it reads the CordovaWebView out of the
 * activity, performs the gap_init prompt handshake to get the bridge secret, and then polls the
 * native-to-JS message queue. Tests send calls straight to the PluginManager with exec. next and
 * result pull queued answers for one callback id and leave the others queued. Each call to next or
 * poll first idles the main looper so posted plugin work finishes.
 */
package com.sdaj.smarthic.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * Drives the app as cordova.js would: starts MainActivity, opens the bridge in POLLING mode,
 * calls plugins through Cordova's PluginManager and reads their results back from the bridge.
 */
public final class CordovaBridge {
    public final MainActivity activity;
    public final CordovaWebView appView;
    public final ShadowWebView webView;
    private final ExposedJsApi jsApi;
    /**
     * The bridge secret returned by the handshake; retrieveJsMessages refuses calls without it.
     */
    private final int secret;
    /**
     * Parsed messages not yet claimed, each {status header, callback id, payload}, in arrival
     * order.
     */
    private final List<String[]> received = new ArrayList<>();

    public CordovaBridge() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // appView is taken from CordovaActivity's field through reflection.
            Field f = CordovaActivity.class.getDeclaredField("appView");
            f.setAccessible(true);
            appView = (CordovaWebView) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        webView = shadowOf((WebView) appView.getView());
        // A one-element array lets the prompt's receiver hand its string back out of the anonymous
        // class.
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // The gap_init prompt with mode 0 opens the bridge in POLLING mode; the prompt's answer is
        // the secret, parsed on the next line.
        assertTrue(webView.getWebChromeClient().onJsPrompt((WebView) appView.getView(),
                "https://localhost/index.html", "", "gap_init:0", result));
        secret = Integer.parseInt(answer[0]);
        // The object that cordova.js would see under the name _cordovaNative.
        jsApi = (ExposedJsApi) webView.getJavascriptInterface("_cordovaNative");
    }

    public void exec(String feature, String action, String callbackId, String argsJson) {
        // Bypasses JavaScript entirely; results still go through the message queue that poll
        // reads.
        appView.getPluginManager().exec(feature, action, callbackId, argsJson);
    }

    /**
     * Waits (running the main looper) for the next result sent to callbackId and returns
     * {status flag "S"/"F" + keepCallback + status code, payload as cordova.js receives it}; null on timeout.
     */
    public String[] next(String callbackId, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            poll();
            // Scans the whole queue, so answers may come in any order; results meant for other ids
            // stay queued for later calls.
            for (int i = 0; i < received.size(); i++) {
                if (received.get(i)[1].equals(callbackId)) {
                    String[] m = received.remove(i);
                    return new String[] {m[0], m[2]};
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if it had timed out.
                return null;
            }
        }
    }

    /** The payload of the next result for callbackId (e.g. "s" + a string, "n" + a number), null on timeout. */
    public String result(String callbackId, long timeoutMs) {
        String[] m = next(callbackId, timeoutMs);
        return m == null ? null : m[1];
    }

    /** Runs the main looper until condition holds; fails after 5 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Unlike next, a timeout here fails the test instead of returning null.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void poll() {
        // Runs pending main-looper work first so results posted from it are in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        String all;
        try {
            // Each call drains the queue; false asks for the messages without the source being the
            // JS side.
            all = jsApi.retrieveJsMessages(secret, false);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        while (all != null && !all.isEmpty()) {
            // The text is a series of "length message" pairs: "12 S11 t1 sa.png" gives sp 2, len
            // 12 and message "S11 t1 sa.png".
            int sp = all.indexOf(' ');
            int len = Integer.parseInt(all.substring(0, sp));
            String msg = all.substring(sp + 1, sp + 1 + len);
            all = all.substring(sp + 1 + len);
            // Splitting at most twice keeps spaces inside the payload; a message without a payload
            // gets "".
            String[] parts = msg.split(" ", 3);
            received.add(new String[] {parts[0], parts[1], parts.length > 2 ? parts[2] : ""});
        }
    }
}
