/*
 * Drives the blesmartconfig Cordova plugin through CordovaBridge. A BlePeripheral exposes a setup
 * characteristic that holds a device id, an IflyosService knows one client id and secret and
 * counts requests per URL, and a UdpDevice serves the broadcast phase. setUp builds a fresh bridge
 * and peripheral for each test. tearDown stops any run that smartConfig started, then sends the
 * peripheral away and closes the service and the device. written pumps the main looper while
 * polling, so work posted there runs while the test waits. The tests cover readiness reporting,
 * writing Wi-Fi credentials with a device code, token caching per device id, a replaced run, a
 * refused secret and stopping the scan.
 */
package com.elreto.plugins.main.blesmartconfig;

import static com.elreto.main.constant.SmartConfigConstant.ACCESS_TOKEN_URL;
import static com.elreto.main.constant.SmartConfigConstant.DEVICE_TOKEN_URL;
import static com.elreto.main.constant.SmartConfigConstant.IFLYOS_SETUP_CHARACTER;
import static com.elreto.main.constant.SmartConfigConstant.IFLYOS_SETUP_SERVICE;
import static com.elreto.main.constant.SmartConfigConstant.UDPRecvPort;
import static com.elreto.main.constant.SmartConfigConstant.UDPSendPort;
import static com.elreto.main.constant.SmartConfigConstant.clientSecret;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.elreto.plugins.main.blesmartconfig.ble.ClientManager;
import com.iflytek.home.sdk.IFlyHome;
import com.sdaj.smarthic.app.CordovaBridge;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.BlePeripheral;
import standin.IflyosService;
import standin.UdpDevice;

/** blesmartconfig through Cordova's PluginManager: a simulated BLE speaker, the iFLYOS service and a UDP device on loopback. */
@RunWith(RobolectricTestRunner.class)
public class BleSmartConfigPluginTest {
    /**
     * Passed both to the BlePeripheral and to IflyosService.knowClient, so both sides use one
     * client id.
     */
    private static final UUID CLIENT_ID = UUID.fromString("0a1b2c3d-4e5f-6071-8293-a4b5c6d7e8f9");
    /**
     * The first content of the setup characteristic; later cases swap in other ids to test
     * per-device tokens.
     */
    private static final String DEVICE_ID = "XW-20260417-0042";

    private CordovaBridge bridge;
    private BlePeripheral speaker;
    private IflyosService service;
    private UdpDevice device;
    /**
     * Set by smartConfig, so tearDown sends a stop only when a run was started.
     */
    private boolean started;

    /**
     * Starts a run with a fixed network name, password and third argument; later assertions expect
     * exactly these in the written text.
     */
    private void smartConfig(String callbackId) {
        started = true;
        bridge.exec("blesmartconfig", "smartConfig", callbackId, "[\"home-2.4G\",\"pw123\",\"2-x-1\"]");
    }

    @Before
    public void setUp() throws Exception {
        bridge = new CordovaBridge();
        speaker = new BlePeripheral("IFLYOS-XIAOWO-8A2F", "C0:FF:EE:12:34:56", 0x0550, CLIENT_ID)
                .characteristic(IFLYOS_SETUP_SERVICE, IFLYOS_SETUP_CHARACTER, DEVICE_ID.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        if (started) {
            bridge.exec("blesmartconfig", "stopSmartConfig", "end", "[]");
        }
        speaker.goAway();
        if (service != null) {
            service.close();
        }
        if (device != null) {
            device.close();
        }
    }

    /** What the speaker gets written next, running the main looper meanwhile; null after timeoutMs. */
    private String written(long timeoutMs) throws InterruptedException {
        // The do-while runs at least once, so even a zero timeout idles the looper and polls for
        // 20 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            // Idling before each poll lets tasks posted to the main looper run first.
            shadowOf(Looper.getMainLooper()).idle();
            String w = speaker.nextWritten(20);
            if (w != null) {
                return w;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void isBleReadyFollowsTheDeviceAndEnableActionsStartTheSystemRequests() {
        LocationManager lm = (LocationManager) bridge.activity.getSystemService(Context.LOCATION_SERVICE);
        // Bluetooth is on, fine location is denied, the network provider is off and GPS is on, so
        // location_service is true from GPS alone.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(bridge.activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bridge.exec("blesmartconfig", "isBleReady", "r1", "[]");
        assertEquals("{\"ble_enabled\":true,\"location_permission\":false,\"location_service\":true}",
                bridge.result("r1", 1000));

        // Every input flips, so each field of the JSON must flip with it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(bridge.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bridge.exec("blesmartconfig", "isBleReady", "r2", "[]");
        assertEquals("{\"ble_enabled\":false,\"location_permission\":true,\"location_service\":false}",
                bridge.result("r2", 1000));

        ShadowActivity activity = shadowOf(bridge.activity);
        bridge.exec("blesmartconfig", "enableBle", "e1", "[]");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, activity.getNextStartedActivity().getAction());
        bridge.exec("blesmartconfig", "enableLocationService", "e2", "[]");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, activity.getNextStartedActivity().getAction());
        bridge.exec("blesmartconfig", "enableLocationPermission", "e3", "[]");
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The request must carry the code 10014 that the plugin passes.
        assertEquals(10014, request.requestCode);
        // enableLocationPermission posts no result while the permission request is pending.
        assertNull(bridge.result("e3", 0));
    }

    @Test
    public void smartConfigWritesWifiAndDeviceCodeToTheSpeakerStopsAndReusesTheDeviceTokenOfThatDevice() throws Exception {
        service = new IflyosService().knowClient(CLIENT_ID.toString(), clientSecret).start();
        device = new UdpDevice("home-2.4G", 1, "127.0.0.1", UDPSendPort, UDPRecvPort).start();
        speaker.comeNear();
        smartConfig("c1");

        // The speaker receives the network name, the password and the device code the service last
        // issued, one per line, each with its key.
        String info = written(5000);
        assertEquals("id home-2.4G\npwd pw123\ncode " + service.lastDeviceCode(), info);
        assertNotNull(service.lastDeviceCode());
        // The same run also completes the UDP phase: n0 reaches the callback, and the device
        // created with 1 is bound with uid 2.
        assertEquals("n0", bridge.result("c1", 3000));
        assertEquals(Integer.valueOf(2), device.boundUid());
        assertTrue(speaker.isConnected());
        // the speaker drops the link: it is not connected again
        ClientManager.getClient().disconnect(speaker.mac);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(speaker.isConnected());

        bridge.exec("blesmartconfig", "stopSmartConfig", "s1", "[]");
        bridge.result("s1", 300);
        assertFalse(speaker.isConnected());
        Thread.sleep(1100); // one broadcast period
        device.clearReceived();
        // Waits 1200 ms, past one broadcast period, to show the broadcast has stopped.
        assertNull(device.nextReceived(1200));

        // the device token is kept: a second run asks only for the device code
        smartConfig("c2");
        assertEquals(info, written(5000));
        // The second run used the cached access and device tokens: one request each, but a second
        // device code request and a second connect.
        assertEquals(1, service.requests(ACCESS_TOKEN_URL));
        assertEquals(1, service.requests(DEVICE_TOKEN_URL));
        assertEquals(2, service.requests(IFlyHome.DEVICE_CODE_URL));
        assertEquals(2, speaker.connects());

        // a device with another id gets a device token of its own
        bridge.exec("blesmartconfig", "stopSmartConfig", "s2", "[]");
        // A new id in the characteristic makes the plugin treat the speaker as another device.
        speaker.characteristic(IFLYOS_SETUP_SERVICE, IFLYOS_SETUP_CHARACTER, "XW-2".getBytes(StandardCharsets.UTF_8));
        smartConfig("c3");
        assertTrue(written(5000).endsWith("\ncode " + service.lastDeviceCode()));
        assertEquals(2, service.requests(DEVICE_TOKEN_URL));

        // the service no longer knows its tokens (expired): a run refused with a cached token drops it,
        // the next run gets a new one; first the access token (XW-3 has no device token), then XW-2's device token
        service.close();
        service = new IflyosService().knowClient(CLIENT_ID.toString(), clientSecret).start();
        for (String id : new String[] {"XW-3", "XW-2"}) {
            // Stops the previous run before the device id is switched.
            bridge.exec("blesmartconfig", "stopSmartConfig", "s3", "[]");
            speaker.characteristic(IFLYOS_SETUP_SERVICE, IFLYOS_SETUP_CHARACTER, id.getBytes(StandardCharsets.UTF_8));
            smartConfig("c4");
            // A run refused with a cached token writes nothing within 1500 ms; the stop and
            // restart then fetch a new token and write.
            assertNull(written(1500));
            bridge.exec("blesmartconfig", "stopSmartConfig", "s4", "[]");
            smartConfig("c5");
            assertTrue(written(5000).endsWith("\ncode " + service.lastDeviceCode()));
        }
    }

    @Test
    public void aSecondSmartConfigReplacesTheRunningOne() throws Exception {
        service = new IflyosService().knowClient(CLIENT_ID.toString(), clientSecret).start();
        // A device created with 7 is never bound, so the broadcast keeps running while the test
        // counts it.
        device = new UdpDevice("home-2.4G", 7, "127.0.0.1", UDPSendPort, UDPRecvPort).start();
        speaker.comeNear();
        smartConfig("c1");
        String info = written(5000);
        // The second start comes without a stop and must still write the same credentials.
        smartConfig("c2");
        assertEquals(info, written(5000));
        assertNotNull(info);
        device.clearReceived();
        Thread.sleep(2000);
        int sent = 0;
        while (device.nextReceived(0) != null) {
            sent++;
        }
        assertTrue("one sender, once a second: " + sent, sent <= 2);
    }

    @Test
    public void refusedClientSecretEndsTheFlowWithNothingWritten() throws Exception {
        // The service knows the client with another secret, so the access token request is
        // refused.
        service = new IflyosService().knowClient(CLIENT_ID.toString(), "another-secret").start();
        speaker.comeNear();
        smartConfig("c1");
        assertNull(written(1500));
        assertEquals(1, service.requests(ACCESS_TOKEN_URL));
        // After the refusal, the plugin asks for no device token and no device code.
        assertEquals(0, service.requests(DEVICE_TOKEN_URL) + service.requests(IFlyHome.DEVICE_CODE_URL));
    }

    @Test
    public void stopSmartConfigStopsTheScan() {
        // no scanner yet: before any run, and after a run that failed on its arguments
        bridge.exec("blesmartconfig", "stopSmartConfig", "s0", "[]");
        // The third argument "2" fails the plugin's argument check, so no scanner is created
        // before the next stop.
        bridge.exec("blesmartconfig", "smartConfig", "c0", "[\"home-2.4G\",\"pw123\",\"2\"]");
        bridge.exec("blesmartconfig", "stopSmartConfig", "s0", "[]");
        // Neither stop call posts a result.
        assertNull(bridge.result("s0", 0));
        smartConfig("c1");
        // Idling lets the scan start before it is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        bridge.exec("blesmartconfig", "stopSmartConfig", "s1", "[]");
        // The speaker comes near only after the stop, so a connection could come only from a scan
        // round that is still running.
        speaker.comeNear();
        // the scan's second round would come after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        // 11 s covers the later scan rounds, and zero connects shows the stop held.
        assertEquals(0, speaker.connects());
    }
}
