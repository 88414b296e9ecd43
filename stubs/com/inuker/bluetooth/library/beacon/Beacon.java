// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: a scan record split into its AD structures.
package com.inuker.bluetooth.library.beacon;

import java.util.ArrayList;
import java.util.List;

public class Beacon {
    public List<BeaconItem> mItems = new ArrayList<>();

    /** Each AD structure is [length][type][data], length counting type and data; length 0 ends the record. */
    public Beacon(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            BeaconItem item = new BeaconItem();
            item.type = scanRecord[i + 1] & 0xff;
            item.bytes = new byte[len - 1];
            System.arraycopy(scanRecord, i + 2, item.bytes, 0, len - 1);
            mItems.add(item);
            i += 1 + len;
        }
    }
}
