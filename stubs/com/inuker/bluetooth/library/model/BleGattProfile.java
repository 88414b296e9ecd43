// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: the GATT profile handed to a connect response.
package com.inuker.bluetooth.library.model;

/**
 * Empty in this stub; BluetoothKit's holds the device's services.
 */
public class BleGattProfile {
}
