// Stand-in for the TUTK IOTC SDK's AVIOCTRLDEFs: the IO-control structs the app sends, packed
// little-endian.
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

    static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    /** int channel | byte mode (0 normal, 1 flip, 2 mirror, 3 both) | 3 reserved */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            b[4] = mode;
            return b;
        }
    }

    /** int channel | 4 reserved */
    public static class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int channel) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            return b;
        }
    }
}
