/*
 * Reads four bytes at offset as a little-endian int; bytes 01 02 00 00 give 513.
 */
package com.elreto.main.ipcamera.util;

public class DataTransUtil {
    // 小端 4 字节整数
    public static int byteArrayToInt_Little(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }
}
