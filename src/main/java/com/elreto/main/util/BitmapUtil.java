/*
 * Writes a Bitmap to the given path as JPEG at quality 90, creating missing parent directories
 * first.
 */
package com.elreto.main.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    // 保存为 JPEG；bitmap 为空或写入失败返回 false
    public static boolean save(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            // If the directories cannot be made, opening the stream throws and the catch returns
            // false.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any existing file is truncated, and compress's own boolean result is returned
            // unchanged.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
