// Stand-in for the iCare P2P SDK's live statistics interface.
package com.freeman.ipcam.lib.intface;

public interface RealLiveInfoInterface {
    void onUpdateFpsAndOnlines(int fps, int onlines, int kbs);

    void onDecodFail(String uid);
}
