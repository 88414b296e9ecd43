// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: told when Bluetooth is switched on or off.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
