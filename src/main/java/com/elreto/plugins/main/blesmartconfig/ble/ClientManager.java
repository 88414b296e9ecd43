/*
 * Builds the one client lazily on first call. Synchronization stops two first callers from each
 * creating one. SmartHicApplication.onCreate must already have run.
 */
package com.elreto.plugins.main.blesmartconfig.ble;

import com.inuker.bluetooth.library.BluetoothClient;
import com.sdaj.smarthic.app.SmartHicApplication;

/**
 * 全局共用一个蓝牙客户端，用应用的 Context 创建。
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(SmartHicApplication.getInstance());
        }
        return mClient;
    }
}
