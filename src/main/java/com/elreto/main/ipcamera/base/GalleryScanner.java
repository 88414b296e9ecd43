/*
 * Asks the media scanner to index one file so it shows in the gallery; no MIME type or completion
 * callback is passed.
 */
package com.elreto.main.ipcamera.base;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 通知媒体库扫描新文件，使其出现在相册中
 */
public class GalleryScanner {
    public static void galleryAddPic(String path, Context ctx) {
        MediaScannerConnection.scanFile(ctx, new String[]{path}, null, null);
    }
}
