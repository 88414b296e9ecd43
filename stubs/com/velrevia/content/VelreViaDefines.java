// Stand-in for the VelreVia camera SDK's protocol structs (little-endian, as the camera sends them).
package com.velrevia.content;

import java.util.Calendar;

public class VelreViaDefines {

    static int getInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    /** A local date and time, 8 bytes: u16 year, month, day, weekday (0 = Sunday), hour, minute, second. */
    public static class STimeDay {
        public int year, month, day, wday, hour, minute, second;

        public STimeDay(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
            wday = c.get(Calendar.DAY_OF_WEEK) - 1;
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            second = c.get(Calendar.SECOND);
        }

        public STimeDay(byte[] data, int off) {
            year = (data[off] & 0xff) | (data[off + 1] & 0xff) << 8;
            month = data[off + 2];
            day = data[off + 3];
            wday = data[off + 4];
            hour = data[off + 5];
            minute = data[off + 6];
            second = data[off + 7];
        }

        public byte[] parseContent() {
            return new byte[] {(byte) year, (byte) (year >> 8), (byte) month, (byte) day, (byte) wday,
                    (byte) hour, (byte) minute, (byte) second};
        }

        public long getTimeInMillis() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, day, hour, minute, second);
            return c.getTimeInMillis();
        }
    }

    /** Display parameters, 11 u32: channel, brightness, contrast, saturation, sharpness, flip,
     *  mirror, mode, wdr, shutter, night. */
    public static class HI_P2P_S_DISPLAY {
        public int u32Channel, u32Brightness, u32Contrast, u32Saturation, u32Sharpness, u32Flip,
                u32Mirror, u32Mode, u32Wdr, u32Shutter, u32Night;

        public HI_P2P_S_DISPLAY(byte[] data) {
            int[] v = new int[11];
            for (int i = 0; i < 11 && data != null && i * 4 + 4 <= data.length; i++) v[i] = getInt(data, i * 4);
            u32Channel = v[0]; u32Brightness = v[1]; u32Contrast = v[2]; u32Saturation = v[3];
            u32Sharpness = v[4]; u32Flip = v[5]; u32Mirror = v[6]; u32Mode = v[7]; u32Wdr = v[8];
            u32Shutter = v[9]; u32Night = v[10];
        }

        public byte[] parseContent() {
            int[] v = {u32Channel, u32Brightness, u32Contrast, u32Saturation, u32Sharpness, u32Flip,
                    u32Mirror, u32Mode, u32Wdr, u32Shutter, u32Night};
            byte[] b = new byte[44];
            for (int i = 0; i < 11; i++) putInt(b, i * 4, v[i]);
            return b;
        }
    }

    /** One recording: start (8) | end (8) | u32 size | u8 event type | 3 reserved = 24 bytes. */
    public static class HI_P2P_FILE_INFO {
        public STimeDay sStartTime;
        public STimeDay sEndTime;
        public int u32FileSize;
        public byte EventType;

        public HI_P2P_FILE_INFO(byte[] data) {
            sStartTime = new STimeDay(data, 0);
            sEndTime = new STimeDay(data, 8);
            u32FileSize = getInt(data, 16);
            EventType = data[20];
        }

        public static int sizeof() {
            return 24;
        }

        public static byte[] parseContent(long startMs, long endMs, int size, byte eventType) {
            byte[] b = new byte[24];
            System.arraycopy(new STimeDay(startMs).parseContent(), 0, b, 0, 8);
            System.arraycopy(new STimeDay(endMs).parseContent(), 0, b, 8, 8);
            putInt(b, 16, size);
            b[20] = eventType;
            return b;
        }
    }

    /** Playback list query: u32 channel | start (8) | end (8) | u8 event type | 3 reserved = 24 bytes. */
    public static class HI_P2P_S_PB_LIST_REQ {
        public int u32Chn;
        public STimeDay sStartTime;
        public STimeDay sEndTime;
        public byte EventType;

        public HI_P2P_S_PB_LIST_REQ(byte[] data) {
            u32Chn = getInt(data, 0);
            sStartTime = new STimeDay(data, 4);
            sEndTime = new STimeDay(data, 12);
            EventType = data[20];
        }

        public static byte[] parseContent(int channel, long startMs, long endMs, byte eventType) {
            byte[] b = new byte[24];
            putInt(b, 0, channel);
            System.arraycopy(new STimeDay(startMs).parseContent(), 0, b, 4, 8);
            System.arraycopy(new STimeDay(endMs).parseContent(), 0, b, 12, 8);
            b[20] = eventType;
            return b;
        }
    }
}
