// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: answer to one request; code 0 is success.
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
