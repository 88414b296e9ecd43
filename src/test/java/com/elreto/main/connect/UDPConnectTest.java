/*
 * Runs UDPConnect under Robolectric against a plain DatagramSocket that stands for the device on
 * loopback. The test sends a payload and checks the device receives it byte for byte. The device
 * then replies to the port UDPConnect listens on, and the test expects that text as the obj of a
 * Message posted to the test handler. The main looper is idled by hand in next, because
 * Robolectric holds posted messages until then.
 */
package com.elreto.main.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elreto.main.constant.SmartConfigConstant.SmartConfigType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UDPConnect on its own loopback ports, with a plain socket as the device. */
@RunWith(RobolectricTestRunner.class)
public class UDPConnectTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original Message once handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };
    private DatagramSocket device;
    private int recvPort;

    @Before
    public void setUp() throws Exception {
        device = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // The two-second receive timeout makes a missing send fail the test rather than hang it.
        device.setSoTimeout(2000);
        // Binding and then closing a throwaway socket yields a free port number for UDPConnect to
        // receive on.
        try (DatagramSocket free = new DatagramSocket(0)) {
            recvPort = free.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        device.close();
    }

    private void reply(String text, int port) throws Exception {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        device.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
    }

    /**
     * Every 20 ms this idles the main looper, so messages posted from UDPConnect's thread are
     * delivered, and takes the oldest one. It returns null if none arrives within timeoutMs.
     */
    private Message next(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!messages.isEmpty()) {
                return messages.remove(0);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void sendsToIpAndSendPortAndReportsTheReply() throws Exception {
        UDPConnect udp = new UDPConnect(SmartConfigType.SYSCFG, handler);
        // The device's port is the send target and recvPort the local receive port. recvData
        // starts before the send, so the listener is already running when the device replies.
        udp.init(device.getLocalPort(), recvPort);
        udp.recvData();
        udp.sendData("127.0.0.1", "smarthic:aabbccdcaabbccdf");
        DatagramPacket p = new DatagramPacket(new byte[64], 64);
        device.receive(p);
        assertEquals("smarthic:aabbccdcaabbccdf", new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));

        reply("success", recvPort);
        assertEquals("success", next(2000).obj);
        udp.stopUDPEvent();
    }
}
