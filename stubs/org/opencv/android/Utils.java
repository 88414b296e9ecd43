// Stand-in for OpenCV for Android's org.opencv.android.Utils (not served by a registry).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** Copies a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat into an ARGB_8888 or RGB_565 bitmap of its size. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        int type = mat.type();
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            throw new CvException("matToBitmap: bitmap must be ARGB_8888 or RGB_565, not " + config);
        }
        if (mat.cols() != bitmap.getWidth() || mat.rows() != bitmap.getHeight()
                || (type != CvType.CV_8UC1 && type != CvType.CV_8UC3 && type != CvType.CV_8UC4)) {
            throw new CvException("matToBitmap: Mat " + mat + " does not fit the bitmap");
        }
        int channels = mat.channels();
        byte[] data = new byte[(int) mat.total() * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[(int) mat.total()];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * channels] & 0xff;
            int g = channels == 1 ? r : data[i * channels + 1] & 0xff;
            int b = channels == 1 ? r : data[i * channels + 2] & 0xff;
            int a = channels == 4 ? data[i * channels + 3] & 0xff : 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
