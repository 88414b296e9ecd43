// Stand-in for Espressif's ESPTouch library (com.espressif.iot.esptouch.IEsptouchResult), which no
// registry serves. See EsptouchTask.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    boolean isSuc();

    /** The answering device's bssid. */
    String getBssid();

    boolean isCancelled();

    /** The answering device's address. */
    InetAddress getInetAddress();
}
