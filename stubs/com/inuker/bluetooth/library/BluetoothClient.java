// Stand-in for Android-BluetoothKit's BluetoothClient, written from the app's calls. It reaches the one
// simulated peripheral put near by a test or run (standin.BlePeripheral) and, like the library, answers
// on the main thread.
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.BlePeripheral;

public class BluetoothClient {
    public static final int CONNECTED = 0x10;
    public static final int DISCONNECTED = 0x20;
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    private final Map<String, List<BleConnectStatusListener>> mStatusListeners = new ConcurrentHashMap<>();
    private volatile SearchResponse mSearch;

    public BluetoothClient(Context context) {
    }

    private static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    private static void post(Runnable r) {
        post(r, 0);
    }

    /** No adapter state change is simulated, so the listener is never called. */
    public void registerBluetoothStateListener(BluetoothStateListener listener) {
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        mStatusListeners.computeIfAbsent(mac.toUpperCase(), k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> l = mStatusListeners.get(mac.toUpperCase());
        if (l != null) {
            l.remove(listener);
        }
    }

    /** Tells the listeners registered for mac when it is delivered. */
    private void postStatus(final String mac, final int status) {
        post(() -> {
            List<BleConnectStatusListener> l = mStatusListeners.get(mac.toUpperCase());
            if (l != null) {
                for (BleConnectStatusListener s : new ArrayList<>(l)) {
                    s.onConnectStatusChanged(mac, status);
                }
            }
        });
    }

    /** Each round reports the peripheral that is near at that moment; stopSearch cancels. */
    public void search(SearchRequest request, final SearchResponse response) {
        mSearch = response;
        post(response::onSearchStarted);
        for (int i = 0; i < request.times; i++) {
            post(() -> {
                BlePeripheral p = BlePeripheral.near(null);
                if (mSearch == response && p != null) {
                    response.onDeviceFounded(new SearchResult(p.name, p.mac, p.scanRecord));
                }
            }, (long) i * request.duration);
        }
        post(() -> {
            if (mSearch == response) {
                mSearch = null;
                response.onSearchStopped();
            }
        }, (long) request.times * request.duration);
    }

    public void stopSearch() {
        final SearchResponse response = mSearch;
        mSearch = null;
        if (response != null) {
            post(response::onSearchCanceled);
        }
    }

    /**
     * options is ignored, and a near peripheral connects at once. The library retries and times
     * out as the options set.
     */
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        final BlePeripheral p = BlePeripheral.near(mac);
        if (p == null) {
            post(() -> response.onResponse(REQUEST_FAILED, null));
            return;
        }
        boolean wasConnected = p.isConnected();
        p.setConnected(true);
        if (!wasConnected) {
            postStatus(mac, CONNECTED);
        }
        post(() -> response.onResponse(REQUEST_SUCCESS, new BleGattProfile()));
    }

    public void disconnect(String mac) {
        BlePeripheral p = BlePeripheral.near(mac);
        if (p != null && p.isConnected()) {
            p.setConnected(false);
            postStatus(mac, DISCONNECTED);
        }
    }

    private BlePeripheral connected(String mac) {
        BlePeripheral p = BlePeripheral.near(mac);
        return p != null && p.isConnected() ? p : null;
    }

    public void read(String mac, UUID service, UUID character, final BleReadResponse response) {
        BlePeripheral p = connected(mac);
        final byte[] value = p == null ? null : p.read(service, character);
        post(() -> response.onResponse(value == null ? REQUEST_FAILED : REQUEST_SUCCESS, value));
    }

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        BlePeripheral p = connected(mac);
        final boolean ok = p != null && p.write(service, character, value);
        post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED));
    }

    /**
     * Only success or failure is answered here, and no later value change ever reaches response.
     * The library passes each notified value to the response's onNotify.
     */
    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        BlePeripheral p = connected(mac);
        final boolean ok = p != null && p.read(service, character) != null;
        post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED));
    }

    public void unnotify(String mac, UUID service, UUID character, final BleUnnotifyResponse response) {
        final boolean ok = connected(mac) != null;
        post(() -> response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED));
    }

    /** Answers the smaller of the asked MTU and the peripheral's. */
    public void requestMtu(String mac, final int mtu, final BleMtuResponse response) {
        final BlePeripheral p = connected(mac);
        post(() -> response.onResponse(p == null ? REQUEST_FAILED : REQUEST_SUCCESS,
                p == null ? null : Math.min(mtu, p.mtu)));
    }
}
