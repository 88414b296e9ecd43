/*
 * Extracts features from a target image and measures how close other images or saved descriptor
 * matrices are to it. setTargetImg reads the target in grayscale and stores its keypoints and
 * descriptors. Each comparison then brute-force matches targetDescription against another
 * descriptor set by Hamming distance and returns the smallest distance found. isSimilarImages
 * loads an image file, shrinks it by scale and can write the kept matches to a PNG.
 * isSimilarComparedWithDescriptions instead rebuilds the descriptor matrix from a JSON file.
 */
package com.elreto.plugins.main.opencv;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.elreto.main.constant.GeneralConstant;
import com.elreto.main.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.DMatch;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Size;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Features2d;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class OpenCVImageProcessor {
    /**
     * Each instance holds its own target, so a match running on another instance keeps its own.
     * setTargetImg must run before any comparison, because the comparisons read targetDescription.
     */
    private Mat target_img;
    private Mat sample_img;
    private MatOfKeyPoint targetKeyPoint;
    private Mat targetDescription;

    /**
     * Shrink factor for sample images. A 1000x800 image becomes 300x240.
     */
    private static double scale = 0.3;

    /**
     * Replaces every target field except on a missing file, which resets only targetDescription.
     */
    public void setTargetImg(String imgPath) {
        File img = new File(imgPath);
        // A missing file leaves an empty target, which matches nothing.
        if (!img.exists()) {
            targetDescription = new Mat();
            return;
        }
        target_img = Imgcodecs.imread(imgPath, Imgcodecs.IMREAD_GRAYSCALE);

        // 获取图片的特征点
        targetKeyPoint = new MatOfKeyPoint();

        // 获取图片的特征矩阵
        targetDescription = new Mat();

        OpenCVUtil.getFeatureDetector().detect(target_img, targetKeyPoint);
        OpenCVUtil.getDescriptorExtractor().compute(target_img, targetKeyPoint, targetDescription);
    }

    /**
     * Returns null when the file does not exist. Otherwise it returns the smallest match distance.
     */
    public Float isSimilarImages(String TAG, String imgPath, boolean isSaveToImageEnabled) {
        File img = new File(imgPath);
        if (!img.exists()) {
            return null;
        }
        sample_img = Imgcodecs.imread(imgPath, Imgcodecs.IMREAD_GRAYSCALE);
        // Resizes in place, so sample_img holds the reduced image that saveToImageAsBitmap draws.
        Imgproc.resize(sample_img, sample_img, new Size(sample_img.cols() * scale, sample_img.rows() * scale));

        return isSimilarComparedWithImages(TAG, sample_img, isSaveToImageEnabled);
    }

    public Float isSimilarComparedWithImages(String TAG, Mat image, boolean isSaveToImageEnabled) {
        MatOfKeyPoint keyPoint = new MatOfKeyPoint();
        Mat description = new Mat();
        OpenCVUtil.getFeatureDetector().detect(image, keyPoint);
        OpenCVUtil.getDescriptorExtractor().compute(image, keyPoint, description);

        MatOfDMatch matches = new MatOfDMatch();
        // Hamming distance counts differing bits, so lower values mean closer descriptors.
        DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMING);
        // The target is the query set, so each target descriptor gets its single nearest sample
        // descriptor.
        matcher.match(targetDescription, description, matches);

        DMatch[] mats = matches.toArray();
        // With no matches, for example an empty target, the result stays Float.MAX_VALUE, which
        // OpenCVImage treats as no match.
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < mats.length; i++) {
            float dist = mats[i].distance;
            if (dist < minDist) minDist = dist;
        }
        List<DMatch> goodMatch = new LinkedList<>();
        for (int i = 0; i < mats.length; i++) {
            double dist = mats[i].distance;
            // The cut-off is at least 30. For example, a minimum of 10 keeps distances below 30,
            // and a minimum of 20 keeps those below 40.
            if (dist < Math.max(2 * minDist, 30.0)) {
                goodMatch.add(mats[i]);
            }
        }
        MatOfDMatch match = new MatOfDMatch();
        match.fromList(goodMatch);

        // goodMatch is used only for this drawing. The returned value is minDist regardless.
        if (isSaveToImageEnabled) {
            // Always written to the same file in the external storage root, so each call
            // overwrites the last.
            saveToImageAsBitmap(match, keyPoint, Environment.getExternalStorageDirectory() + "/sample.png");
        }

        return minDist;
    }

    /**
     * Returns null for a missing file. A file that is not valid JSON throws JSONException to the
     * caller.
     */
    public Float isSimilarComparedWithDescriptions(String descPath) throws JSONException {
        File desc = new File(descPath);
        if (!desc.exists()) {
            return null;
        }

        String description = FileUtil.readFile(descPath);

        JSONObject descObj = new JSONObject(description);

        return isSimilarComparedWithDescriptions(descObj);
    }

    private Float isSimilarComparedWithDescriptions(JSONObject descObj) throws JSONException {
        // getString throws JSONException if the description has no matrix under this key.
        String mat = descObj.getString(GeneralConstant.MAT);

        Mat description = OpenCVUtil.matFromJson(mat);

        MatOfDMatch matches = new MatOfDMatch();
        DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMING);
        matcher.match(targetDescription, description, matches);

        Log.i("OpenCVPlugin", String.format("Matches: %s", matches.toString()));

        DMatch[] mats = matches.toArray();
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < mats.length; i++) {
            float dist = mats[i].distance;
            if (dist < minDist) minDist = dist;
        }

        // Same minimum-distance rule as the image comparison, but no matches are filtered or
        // drawn.
        return minDist;
    }

    private void saveToImageAsBitmap(MatOfDMatch match, MatOfKeyPoint keyPoint, String filePath) {
        Mat dst = new Mat();
        // Draws against sample_img, which only isSimilarImages sets.
        Features2d.drawMatches(target_img, targetKeyPoint, sample_img, keyPoint, match, dst);
        Bitmap bitmap = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, bitmap);

        saveBitmap(bitmap, filePath);
    }

    /**
     * Writes only when external storage is mounted. Failures are logged and never thrown.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        String savePath;
        //仅在SD卡已挂载时保存到给定路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = path;
        } else {
            Log.e("tag", "saveBitmap failure : sdcard not mounted");
            return;
        }
        File filePic;
        try {
            filePic = new File(savePath);
            if (!filePic.exists()) {
                // Creates any missing parent directories before creating the file.
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            // try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream fos = new FileOutputStream(filePic)) {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
        } catch (IOException e) {
            Log.e("tag", "saveBitmap: " + e.getMessage());
            return;
        }
        Log.i("tag", "saveBitmap success: " + filePic.getAbsolutePath());
    }
}
