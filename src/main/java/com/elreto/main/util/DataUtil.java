package com.elreto.main.util;

import java.io.IOException;
import java.io.InputStream;

public class DataUtil {
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    // 阻塞读取一次收到的数据并转为字符串；没有数据(流结束)时返回 null
    public static String readFromInputStream(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        int len = in.read(buf);
        if (len <= 0) {
            return null;
        }
        return new String(buf, 0, len);
    }
}
