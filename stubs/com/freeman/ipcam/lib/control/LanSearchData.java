// Stand-in for the iCare P2P SDK's LAN search result (a device found on the LAN).
package com.freeman.ipcam.lib.control;

public class LanSearchData {
    public String did;
    public String ip;
}
