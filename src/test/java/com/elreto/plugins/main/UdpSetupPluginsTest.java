/*
 * Drives the regconfig and sysconfig Cordova plugins through CordovaBridge: each action is called
 * by name with a callback id and JSON arguments, and results are read with next and result.
 * UdpDevice answers on loopback at the ports from SmartConfigConstant, and closeDevice closes it
 * after each test so its ports are free for the next one. The tests cover the registration request
 * with and without a device, and a smartConfig broadcast that gets no result for a device created
 * with 7 but binds one created with 1 to uid 2. They also cover stopping that broadcast and
 * unknown actions.
 */
package com.elreto.plugins.main;

import static com.elreto.main.constant.SmartConfigConstant.REG_CFG_TIMEOUT;
import static com.elreto.main.constant.SmartConfigConstant.REG_UDPRecvPort;
import static com.elreto.main.constant.SmartConfigConstant.REG_UDPSendPort;
import static com.elreto.main.constant.SmartConfigConstant.UDPRecvPort;
import static com.elreto.main.constant.SmartConfigConstant.UDPSendPort;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sdaj.smarthic.app.CordovaBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UdpDevice;

/** regconfig and sysconfig driven through Cordova's PluginManager, with a UDP device on loopback. */
@RunWith(RobolectricTestRunner.class)
public class UdpSetupPluginsTest {
    private UdpDevice device;

    @After
    public void closeDevice() {
        if (device != null) {
            device.close();
        }
    }

    /** Waits REG_CFG_TIMEOUT (5 s) once, for the "timeout" result. */
    @Test
    public void requestRegInfoTimesOutWithoutDeviceAndReportsTheDeviceSsid() throws Exception {
        CordovaBridge bridge = new CordovaBridge();
        bridge.exec("regconfig", "requestRegInfo", "reg1", "[]");
        // next waits up to REG_CFG_TIMEOUT plus 3000 ms, which leaves margin past the plugin's own
        // timeout before the test gives up.
        assertArrayEquals(new String[] {"S11", "stimeout"}, bridge.next("reg1", REG_CFG_TIMEOUT + 3000));

        // the same plugin, so the same UDPConnect receives again
        device = new UdpDevice("home-2.4G", 1, "127.0.0.1", REG_UDPSendPort, REG_UDPRecvPort).start();
        bridge.exec("regconfig", "requestRegInfo", "reg2", "[]");
        assertArrayEquals(new String[] {"S11", "s{\"ip\":\"127.0.0.1:80\",\"ssid\":\"home-2.4G\"}"},
                bridge.next("reg2", 3000));
        assertEquals("requestRegInfo", device.nextReceived(0));
    }

    @Test
    public void smartConfigBindsOnlyTheDeviceWithItsHidAndStopEndsTheBroadcast() throws Exception {
        CordovaBridge bridge = new CordovaBridge();
        device = new UdpDevice("home-2.4G", 7, "127.0.0.1", UDPSendPort, UDPRecvPort).start();
        bridge.exec("sysconfig", "smartConfig", "sys1", "[\"2-x-1\"]");
        assertEquals("smarthic:aabbccdcaabbccdf", device.nextReceived(2000));
        // The device created with 7 receives the broadcast, yet no result reaches sys1 within 1500
        // ms.
        assertNull(bridge.result("sys1", 1500));
        bridge.exec("sysconfig", "stopSmartConfig", "sys2", "[]");
        // The first device is closed before the next UdpDevice opens, because the next one uses
        // the same send and receive ports.
        device.close();

        device = new UdpDevice("home-2.4G", 1, "127.0.0.1", UDPSendPort, UDPRecvPort).start();
        bridge.exec("sysconfig", "smartConfig", "sys3", "[\"2-x-1\"]");
        assertArrayEquals(new String[] {"S11", "n0"}, bridge.next("sys3", 3000));
        assertEquals(Integer.valueOf(2), device.boundUid());

        bridge.exec("sysconfig", "stopSmartConfig", "sys4", "[]");
        Thread.sleep(1200); // a send already under way (one loop period) may still arrive
        device.clearReceived();
        assertNull(device.nextReceived(1500));
        // stopSmartConfig posts no result of its own.
        assertNull(bridge.result("sys4", 0));
    }

    @Test
    public void unknownActionsAreReportedInvalid() {
        CordovaBridge bridge = new CordovaBridge();
        bridge.exec("regconfig", "scan", "r", "[]");
        bridge.exec("sysconfig", "scan", "s", "[]");
        // Both plugins answer an action they do not handle with F07 as the first element of the
        // result.
        assertEquals("F07", bridge.next("r", 1000)[0]);
        assertEquals("F07", bridge.next("s", 1000)[0]);
    }
}
