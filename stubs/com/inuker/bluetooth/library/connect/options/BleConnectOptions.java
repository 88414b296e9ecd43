// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: connect options (the app uses the defaults).
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    public static class Builder {
        public BleConnectOptions build() {
            return new BleConnectOptions();
        }
    }
}
