// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: told 16 (connected) or 32 (disconnected) for a mac.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
