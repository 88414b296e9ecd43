/*
 * Drives the smartconfig and icaresmartconfig Cordova plugins through CordovaBridge on a Wi-Fi
 * connection whose BSSID bridgeOnWifi sets. A WifiDevice on loopback records what it receives and
 * can be bound. The sound listener collects every byte that Robolectric's AudioTrack shadow is
 * given, so the tests can count the played wave and compare it. closeDevice detaches that listener
 * and closes the device after each test. The tests cover stopping a smartconfig run, its timeout,
 * a sound wave that stops replaying once acknowledged, and a second start that replaces the first.
 */
package com.elreto.plugins.main;

import static com.elreto.main.constant.SmartConfigConstant.ICareCameraRecvPort;
import static com.elreto.main.constant.SmartConfigConstant.SMART_CFG_TIMEOUT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.icare.echo.EchoCancel;
import com.sdaj.smarthic.app.CordovaBridge;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.WifiDevice;

/** smartconfig (ESPTouch) and icaresmartconfig (sound wave) through Cordova's PluginManager, a device on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupPluginsTest {
    /**
     * The BSSID the connection reports; the expected esptouch messages show the plugin sends it
     * after the network name and password.
     */
    private static final String ROUTER = "aa:bb:cc:dd:ee:ff";
    /**
     * Guarded by its own monitor, because the listener and the test thread both use it.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Checks the sample rate of every write before keeping its bytes.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener sound = (track, data, format) -> {
        assertEquals(16000, format.getSampleRate());
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };
    private WifiDevice device;

    @After
    public void closeDevice() {
        // The listener is registered on the shadow class, not on one track, so removing it keeps
        // later tests from writing into this test's buffer.
        ShadowAudioTrack.removeAudioDataListener(sound);
        if (device != null) {
            device.close();
        }
    }

    /**
     * Builds the bridge, then sets a connection info carrying ROUTER on the WifiManager of the
     * bridge activity's application context.
     */
    private CordovaBridge bridgeOnWifi() {
        CordovaBridge bridge = new CordovaBridge();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(ROUTER);
        shadowOf((WifiManager) bridge.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        return bridge;
    }

    /**
     * Reads the size under the same lock the listener writes under.
     */
    private int playedBytes() {
        synchronized (played) {
            return played.size();
        }
    }

    @Test
    public void stopEndsEspTouchWithoutResultThenTheDeviceOnTheSentNetworkIsBound() throws Exception {
        CordovaBridge bridge = bridgeOnWifi();
        device = new WifiDevice("home", 1, "18:fe:34:00:00:01", false, "127.0.0.1").start();
        // a network the device is not near: ESPTouch gets no answer
        bridge.exec("smartconfig", "smartConfig", "s1", "[\"office\",\"pw\",\"2-x-1\"]");
        // The first datagram carries the network name, password and BSSID, joined by newlines.
        assertEquals("esptouch:office\npw\n" + ROUTER, device.nextReceived(2000));
        bridge.exec("smartconfig", "stopSmartConfig", "s2", "[]");
        // The short wait lets a send already under way arrive before the received queue is
        // cleared, so only later sends are checked.
        Thread.sleep(200);
        device.clearReceived();
        assertNull(device.nextReceived(1500));
        // Neither the stopped run nor the stop call posts a result.
        assertNull(bridge.result("s1", 0));
        assertNull(bridge.result("s2", 0));

        // AsyncTasks run one after another, so this one runs only because ESPTouch ended
        bridge.exec("smartconfig", "smartConfig", "s3", "[\"home\",\"1234\",\"2-x-1\"]");
        assertEquals("esptouch:home\n1234\n" + ROUTER, device.nextReceived(2000));
        // After the esptouch message, the same run sends the smarthic broadcast, and the device
        // created with 1 is bound with uid 2.
        assertEquals("smarthic:aabbccdcaabbccdf", device.nextReceived(2000));
        assertArrayEquals(new String[] {"S11", "n0"}, bridge.next("s3", 3000));
        assertEquals(Integer.valueOf(2), device.boundUid());
    }

    /** Waits SMART_CFG_TIMEOUT (60 s) once: the UDP phase gets what ESPTouch left of it. */
    @Test
    public void smartConfigReportsTimeoutWhenNoDeviceAnswersTheBroadcast() throws Exception {
        CordovaBridge bridge = bridgeOnWifi();
        device = new WifiDevice("home", 7, "18:fe:34:00:00:07", false, "127.0.0.1").start();
        long start = System.currentTimeMillis();
        bridge.exec("smartconfig", "smartConfig", "s1", "[\"home\",\"1234\",\"2-x-1\"]");
        // The wait allows SMART_CFG_TIMEOUT plus 3 s; the elapsed-time check then shows the result
        // did not come early, with 100 ms of slack.
        assertArrayEquals(new String[] {"S11", "n2"}, bridge.next("s1", SMART_CFG_TIMEOUT + 3000));
        assertTrue(System.currentTimeMillis() - start >= SMART_CFG_TIMEOUT - 100);
        // The device created with 7 is never bound.
        assertNull(device.boundUid());
    }

    @Test
    public void soundWaveIsPlayedUntilTheCameraAcknowledgesAndItsSuccessGivesZero() throws Exception {
        ShadowAudioTrack.addAudioDataListener(sound);
        CordovaBridge bridge = bridgeOnWifi();
        device = new WifiDevice("home", 1, "18:fe:34:00:00:01", true, "127.0.0.1").start();
        bridge.exec("icaresmartconfig", "smartConfig", "i1", "[\"home\",\"1234\",\"2-x-1\"]");
        assertArrayEquals(new String[] {"S11", "n0"}, bridge.next("i1", 3000));
        // By the time the result is in, the speakerphone is on.
        assertTrue(((AudioManager) bridge.activity.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // After 3 s the byte count is read; 2.3 s more must add nothing, because an acknowledged
        // wave is not replayed.
        Thread.sleep(3000);
        // The expected wave is encoded from S, the network name, a newline and the password, with
        // 10 as the second argument, the same inputs the plugin is given.
        byte[] wave = EchoCancel.voiceEncode("Shome\n1234", 10);
        int bytes = playedBytes();
        Thread.sleep(2300);
        assertEquals(bytes, playedBytes());
        // A positive multiple of the wave length means only whole waves were played.
        assertTrue(bytes > 0 && bytes % wave.length == 0);
        synchronized (played) {
            byte[] first = new byte[wave.length];
            // The first wave's bytes must equal voiceEncode's output exactly.
            System.arraycopy(played.toByteArray(), 0, first, 0, wave.length);
            assertArrayEquals(wave, first);
        }
        bridge.exec("icaresmartconfig", "stopSmartConfig", "i2", "[]");
    }

    @Test
    public void aSecondStartReplacesTheRunAndStopStopsBroadcastSoundAndListener() throws Exception {
        ShadowAudioTrack.addAudioDataListener(sound);
        CordovaBridge bridge = bridgeOnWifi();
        device = new WifiDevice("home", 7, "18:fe:34:00:00:07", true, "127.0.0.1").start();
        bridge.exec("icaresmartconfig", "stopSmartConfig", "i0", "[]"); // nothing to stop yet
        bridge.exec("icaresmartconfig", "smartConfig", "i1", "[\"home\",\"1234\",\"2-x-1\"]");
        // The first run's broadcast reaches the device before the second start.
        assertEquals("smarthic:aabbccdcaabbccdf", device.nextReceived(2000));
        Thread.sleep(500);
        // The second start reuses callback id i1 and comes with no stop in between.
        bridge.exec("icaresmartconfig", "smartConfig", "i1", "[\"home\",\"1234\",\"2-x-1\"]");
        Thread.sleep(2600);
        // the first run's sender and player end; unacknowledged, the second run plays its wave again after 2 s
        assertEquals(3 * EchoCancel.voiceEncode("Shome\n1234", 10).length, playedBytes());
        // Drains the received queue, counting every broadcast from both runs that came after the
        // first one was read.
        int sent = 0;
        while (device.nextReceived(0) != null) {
            sent++;
        }
        assertEquals(3, sent);
        bridge.exec("icaresmartconfig", "stopSmartConfig", "i2", "[]");
        int bytes = playedBytes();
        Thread.sleep(200);
        device.clearReceived();
        // 2300 ms is longer than the 2 s replay interval, so a sender or player still running
        // would show up here.
        assertNull(device.nextReceived(2300));
        assertEquals(bytes, playedBytes());
        assertTrue(bytes > 0);
        // the acknowledgement listener let go of its port
        new DatagramSocket(ICareCameraRecvPort, InetAddress.getByName("127.0.0.1")).close();
        // None of the start or stop calls posts a result, since the camera never acknowledges.
        assertNull(bridge.result("i0", 0));
        assertNull(bridge.result("i1", 0));
        assertNull(bridge.result("i2", 0));
    }
}
