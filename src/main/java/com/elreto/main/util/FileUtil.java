package com.elreto.main.util;

import com.elreto.main.log.SmartLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 读取整个文件的文本(UTF-8)，读取失败时返回 ""
     */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            SmartLog.loge(TAG, "readFile failed: " + e.getMessage());
            return "";
        }
    }
}
