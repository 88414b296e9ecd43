/*
 * Opens a BLE link to one device by MAC address and, once connected, hands it to
 * BleDeviceInteract, which reads the device id and later writes the Wi-Fi credentials. The status
 * listener registered in the constructor drives the flow: a "connected" status lets the success
 * response of connectDevice start the interaction, while a "disconnected" status closes the link
 * and unregisters the listener.
 */
package com.elreto.plugins.main.blesmartconfig.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.elreto.main.constant.SmartConfigConstant;

public class BleDeviceConnect {

    private BluetoothDevice mDevice;
    private String ssid;
    private String password;
    private boolean mConnected;
    private Context mContext;
    private BleDeviceInteract mBleDeviceInteract;
    private String clientId;

    /**
     * Registers the status listener immediately, so status changes can arrive before
     * connectDeviceIfNeeded is called.
     */
    public BleDeviceConnect(Context context, String ssid, String password, String mac, String clientId) {
        mContext = context;
        this.ssid = ssid;
        this.password = password;
        this.clientId = clientId;
        mDevice = BluetoothUtils.getRemoteDevice(mac);
        ClientManager.getClient().registerConnectStatusListener(mDevice.getAddress(), mConnectStatusListener);
    }

    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // 32: disconnected, 16: connected
            if (status == 32) {
                // On disconnect the link is closed and the listener removed; no new connection is
                // made.
                destroy();
                return;
            }
            // Any status other than 16 or 32 counts as not connected and triggers another connect
            // attempt.
            mConnected = (status == 16);
            connectDeviceIfNeeded();
        }
    };

    public void connectDeviceIfNeeded() {
        if (!mConnected) {
            connectDevice();
        }
    }

    private void connectDevice() {
        BleConnectOptions options = new BleConnectOptions.Builder().build();
        ClientManager.getClient().connect(mDevice.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                // Only code 0 leads on to interact; any other code ends the attempt here with no
                // retry.
                if (code == 0) {
                    interact();
                }
            }
        });
    }

    private void interact() {
        // Relies on the status listener having already set mConnected; if the connect response
        // arrives first, no interaction is started.
        if (mConnected) {
            mBleDeviceInteract = new BleDeviceInteract(mContext, ssid, password, mDevice.getAddress(),
                    SmartConfigConstant.IFLYOS_SETUP_SERVICE, SmartConfigConstant.IFLYOS_SETUP_CHARACTER, clientId);
            mBleDeviceInteract.registerConnectStatusListener();
            mBleDeviceInteract.read();
            // 517 is the top of the range that BleDeviceInteract.requestMtu accepts.
            mBleDeviceInteract.requestMtu("517");
        }
    }

    /**
     * Also called by the status listener when the device disconnects.
     */
    public void destroy() {
        ClientManager.getClient().disconnect(mDevice.getAddress());
        ClientManager.getClient().unregisterConnectStatusListener(mDevice.getAddress(), mConnectStatusListener);
    }
}
