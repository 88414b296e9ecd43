// Stand-in for the iCare P2P SDK's event record: the device, its connect state or a received command.
package com.freeman.ipcam.lib.control;

public class P2p_Action_Response {
    public String did;
    /** 0 disconnected, 1 connecting, 2 online. */
    public int ret_Connect;
    public Ret_Cmd ret_CmdIn;

    public P2p_Action_Response(String did, int retConnect, Ret_Cmd cmd) {
        this.did = did;
        this.ret_Connect = retConnect;
        this.ret_CmdIn = cmd;
    }
}
