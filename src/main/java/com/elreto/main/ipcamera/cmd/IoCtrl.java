/*
 * Serializes request bodies as packed little-endian ints through one helper; each nested class
 * only fixes the field order.
 */
package com.elreto.main.ipcamera.cmd;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * iCare (ppcs) IO 控制命令的数据结构，整数均为小端
 */
public class IoCtrl {

    public enum ENUM_STREAM_TYPE {
        SIO_TYPE_VIDEO(1);

        private final int value;

        ENUM_STREAM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ENUM_STREAM_RESOLUTION {
        STREAM_FIRST(0), // 主码流
        STREAM_SECOND(1); // 子码流

        private final int value;

        ENUM_STREAM_RESOLUTION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static byte[] ints(int... values) {
        // Example: ints(1, 0, 2) gives the 12 bytes 01 00 00 00 00 00 00 00 02 00 00 00; array()
        // returns the whole backing array because the buffer is sized exactly.
        ByteBuffer buf = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            buf.putInt(v);
        }
        return buf.array();
    }

    public static class SIoctrlStartLiveReq {
        /**
         * The field order is stream, streamType, channel, so swapping arguments changes the
         * request without any error.
         */
        public static byte[] createBuff(int stream, int streamType, int channel) {
            return ints(stream, streamType, channel);
        }
    }

    public static class SIoctrlStopLiveReq {
        public static byte[] createBuff(int channel) {
            return ints(channel);
        }
    }

    public static class SIoctrlStopAudioReq {
        public static byte[] createBuff(int channel) {
            return ints(channel);
        }
    }

    public static class SIoctrlTalkStartReq {
        /**
         * The three ints are written in the order channel, codecId, len.
         */
        public static byte[] createBuff(int channel, int codecId, int len) {
            return ints(channel, codecId, len);
        }
    }

    public static class SIoctrlTalkStopReq {
        public static byte[] createBuff(int channel) {
            return ints(channel);
        }
    }

    // [密码长度][密码字节]
    public static class SLOGINReq {
        /**
         * Example: a 3-byte password gives 7 bytes, 03 00 00 00 followed by the password bytes
         * unchanged.
         */
        public static byte[] createBuff(byte[] password) {
            return ByteBuffer.allocate(4 + password.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(password.length).put(password).array();
        }
    }
}
