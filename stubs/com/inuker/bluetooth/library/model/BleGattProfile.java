// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: the GATT profile handed to a connect response.
package com.inuker.bluetooth.library.model;

import java.util.Set;
import java.util.UUID;

public class BleGattProfile {
    public final Set<UUID> services;

    public BleGattProfile(Set<UUID> services) {
        this.services = services;
    }
}
