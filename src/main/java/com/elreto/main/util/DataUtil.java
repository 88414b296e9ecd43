/*
 * Byte and string helpers. None of them checks bounds, so short input raises the usual index
 * exceptions.
 */
package com.elreto.main.util;

import java.io.IOException;
import java.io.InputStream;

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
        // "0123456789abcdef0123456789abcdef" becomes 01234567-89ab-cdef-0123-456789abcdef. The
        // last group takes everything after index 20, so longer input lengthens it.
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    /* 阻塞读取一次收到的数据并转为字符串；没有数据(流结束)时返回 null */
    public static String readFromInputStream(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        int len = in.read(buf);
        if (len <= 0) {
            return null;
        }
        // Decodes with the platform default charset. A message that arrives in several reads comes
        // back in separate pieces.
        return new String(buf, 0, len);
    }
}
