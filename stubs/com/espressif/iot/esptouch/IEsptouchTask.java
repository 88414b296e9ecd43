// Stand-in for Espressif's ESPTouch library (com.espressif.iot.esptouch.IEsptouchTask), which no
// registry serves: the members SmartConfigPlugin calls. See EsptouchTask.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    /** Blocks until expectTaskResultCount devices answered, the wait ended or interrupt(). */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
