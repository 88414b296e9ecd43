// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: one AD structure of a scan record.
package com.inuker.bluetooth.library.beacon;

public class BeaconItem {
    /** The AD type, e.g. 0xff for manufacturer-specific data. */
    public int type;
    /** The data after the type byte. */
    public byte[] bytes;
}
