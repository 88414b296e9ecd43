package com.elreto.main.util;

/**
 * 字节与字符串处理工具。
 */
public class DataUtil {

    /* 从 src 的 begin 处取 count 个字节 */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /* 32 位十六进制串加上横线：8-4-4-4-12 */
    public static String formatUUID(String hex) {
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }
}
