// Stand-in for Espressif's ESPTouch library (com.espressif.iot.esptouch.IEsptouchListener), which no
// registry serves. See EsptouchTask.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    /** Called on the task's thread when a device answers. */
    void onEsptouchResultAdded(IEsptouchResult result);
}
