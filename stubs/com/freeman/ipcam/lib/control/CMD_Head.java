// Stand-in for the iCare P2P SDK's command header: one IO-control request to a device.
package com.freeman.ipcam.lib.control;

public class CMD_Head {
    public final String did;
    /** 0 for the P2P command path; the older TUTK path gives its own request number (1001 ...). */
    public final int seq;
    public final int ioCtrlType;
    public final byte[] data;

    public CMD_Head(String did, int seq, int ioCtrlType, byte[] data) {
        this.did = did;
        this.seq = seq;
        this.ioCtrlType = ioCtrlType;
        this.data = data;
    }
}
