/*
 * File helpers for reading text or JSON, deleting files or whole trees, and unpacking a zip
 * archive under a target directory. readFile logs and swallows read errors. unZip instead lets IO
 * errors reach the caller, including the rejection of entries that resolve outside the target.
 */
package com.elreto.main.util;

import com.elreto.main.log.SmartLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * 读取整个文本文件, 读取失败返回 ""
     */
    public static String readFile(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            // Decoding happens only after all bytes are collected, so a multibyte character split
            // across two 4096-byte reads is not broken.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            SmartLog.loge(TAG, "read " + path + " failed: " + e.getMessage());
            return "";
        } finally {
            close(is);
        }
    }

    /**
     * 读取 JSON 文件, 文件不存在返回 null
     */
    public static JSONObject readJsonFile(String path) throws JSONException {
        // A missing file gives null, but an existing file whose text is not a JSON object throws
        // JSONException.
        if (!isFileExist(path)) {
            return null;
        }
        return new JSONObject(readFile(path));
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths return false without deleting anything.
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中所有文件
     */
    public static boolean deleteDirectory(String path) {
        return deleteRecursively(new File(path));
    }

    /**
     * Children go first because File.delete removes only empty directories. A child that cannot be
     * deleted is ignored here, but it leaves its parent non-empty, so the parent's delete and the
     * result are false.
     */
    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // For a regular file listFiles returns null, so only this delete runs.
        return file.delete();
    }

    /**
     * 解压 zipFile 到 destDir, 路径在 destDir 之外的条目被拒绝
     */
    public static void unZip(String zipFile, String destDir) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so the check below compares real
        // locations. The trailing separator keeps "/data/web2/x" from matching a destination of
        // "/data/web".
        File dest = new File(destDir).getCanonicalFile();
        String base = dest.getPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buf = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName()).getCanonicalFile();
                // With destination /data/web, an entry "../x" resolves to /data/x and stops the
                // whole unzip with an exception. Files already written stay in place. An entry
                // resolving to the destination itself also fails, because it lacks the trailing
                // separator.
                if (!out.getPath().startsWith(base)) {
                    throw new IOException("Zip entry outside " + destDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created because an archive may list a file before its directory
                // entry, or omit that entry entirely.
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    int len;
                    // At the end of the current entry zis.read returns -1, so each entry's bytes
                    // go only to its own file. An existing file is overwritten.
                    while ((len = zis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    fos.close();
                }
            }
        } finally {
            zis.close();
        }
        SmartLog.logi(TAG, "unzipped " + zipFile + " to " + destDir);
    }

    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
