// Stand-in for the iCare P2P SDK's device event interface.
package com.freeman.ipcam.lib.control;

import java.util.ArrayList;

public interface IpCamInterFace {
    void onConnect(P2p_Action_Response response);

    void onCmdOut(P2p_Action_Response response);

    void onCmdIn(P2p_Action_Response response);

    void onLanSearch(ArrayList<LanSearchData> list);

    void onVideo(P2p_Action_Response response);

    /** 1 when the recording file was opened. */
    void onInitMp4Res(int res);
}
