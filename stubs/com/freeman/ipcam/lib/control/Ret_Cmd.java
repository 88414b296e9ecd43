// Stand-in for the iCare P2P SDK's received command: IO-control type(s) and payload.
package com.freeman.ipcam.lib.control;

public class Ret_Cmd {
    public byte[] data;
    public int[] ioCtrlType;

    public Ret_Cmd(int ioCtrlType, byte[] data) {
        this.ioCtrlType = new int[] {ioCtrlType};
        this.data = data;
    }
}
