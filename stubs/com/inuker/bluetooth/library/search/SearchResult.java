// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: a device seen by a search.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    private final String mName;
    private final String mAddress;
    public byte[] scanRecord;

    /**
     * BluetoothKit's takes a BluetoothDevice, rssi and scan record.
     */
    public SearchResult(String name, String address, byte[] scanRecord) {
        mName = name;
        mAddress = address;
        this.scanRecord = scanRecord;
    }

    /** "NULL" when the device has no name. */
    public String getName() {
        return mName == null || mName.isEmpty() ? "NULL" : mName;
    }

    public String getAddress() {
        return mAddress;
    }
}
