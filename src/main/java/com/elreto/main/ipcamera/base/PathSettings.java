/*
 * Builds unique file paths for snapshots and videos under an app folder on external storage,
 * creating both folders when needed.
 */
package com.elreto.main.ipcamera.base;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 截图与录像的保存路径
 */
public class PathSettings {
    private static final String APP_DIR = "/SmartHIC/";
    private static int sSeq = 0;

    private static String folder(String name) {
        return Environment.getExternalStorageDirectory().getPath() + APP_DIR + name + "/";
    }

    public static boolean savePathExists() {
        File snap = new File(folder("snapshot"));
        File video = new File(folder("video"));
        // The non-short-circuit & makes sure the video folder is tried even when the snapshot
        // folder fails.
        return (snap.isDirectory() || snap.mkdirs()) & (video.isDirectory() || video.mkdirs());
    }

    private static synchronized String newName(String dir, String ext) {
        savePathExists();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The counter is never reset and advances under the class lock; for example, two snapshots
        // in the same second end in _4.jpg and _5.jpg.
        return folder(dir) + time + "_" + (++sSeq) + ext;
    }

    public static String saveVideoFt() {
        return newName("video", ".mp4");
    }

    public static String saveSnapShotFt() {
        return newName("snapshot", ".jpg");
    }
}
