/*
 * Extracts ORB features from an image file and turns the descriptor matrix into JSON text that
 * matFromJson can rebuild later. getKeyPointNumAndMatAsJson reads the image as grayscale, detects
 * keypoints and computes their descriptors. It then nests the matrix JSON as a string under
 * GeneralConstant.MAT beside the keypoint count. Every call creates new ORB objects with default
 * parameters.
 */
package com.elreto.plugins.main.opencv;

import android.util.Base64;

import com.elreto.main.constant.GeneralConstant;
import com.elreto.main.log.SmartLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.ORB;
import org.opencv.imgcodecs.Imgcodecs;

public class OpenCVUtil {
    private static final String TAG = "OpenCVUtil";

    private static final String KEY_POINT_NUM = "mat_of_key_point_num";
    private static final String ROWS = "rows";
    private static final String COLS = "cols";
    private static final String TYPE = "type";
    private static final String DATA = "data";

    /**
     * ORB 特征点检测器
     */
    public static ORB getFeatureDetector() {
        return ORB.create();
    }

    /**
     * ORB 描述子提取器，得到二进制描述子(CV_8UC1，每行 32 字节)，用汉明距离比较
     */
    public static ORB getDescriptorExtractor() {
        return ORB.create();
    }

    /**
     * 以灰度读取图片，返回特征点个数及特征矩阵的 JSON；图片不存在时返回 null
     */
    public static JSONObject getKeyPointNumAndMatAsJson(String imagePath) throws JSONException {
        if (!new File(imagePath).exists()) {
            SmartLog.loge(TAG, "image not found: " + imagePath);
            return null;
        }
        Mat image = Imgcodecs.imread(imagePath, Imgcodecs.IMREAD_GRAYSCALE);

        MatOfKeyPoint keyPoint = new MatOfKeyPoint();
        Mat description = new Mat();
        getFeatureDetector().detect(image, keyPoint);
        // compute 会去掉无法计算描述子的特征点，之后特征点个数与描述子行数相同
        getDescriptorExtractor().compute(image, keyPoint, description);

        JSONObject obj = new JSONObject();
        obj.put(KEY_POINT_NUM, keyPoint.rows());
        obj.put(GeneralConstant.MAT, matToJson(description));
        return obj;
    }

    /**
     * 特征矩阵转为 JSON 文本：行数、列数、类型及 Base64 编码的数据
     */
    private static String matToJson(Mat mat) throws JSONException {
        // The byte count is elements times channels, which equals the data size only for 8-bit
        // matrices such as ORB's. For example, 500 keypoints with 32 columns give 16000 bytes.
        byte[] data = new byte[(int) (mat.total() * mat.channels())];
        // With no keypoints the descriptor matrix is empty, so get is skipped and the JSON records
        // rows 0 and cols 0.
        if (data.length > 0) {
            mat.get(0, 0, data);
        }
        JSONObject obj = new JSONObject();
        obj.put(ROWS, mat.rows());
        obj.put(COLS, mat.cols());
        obj.put(TYPE, mat.type());
        // NO_WRAP keeps the Base64 on one line, and decoding uses the same flag, so the round trip
        // returns the same bytes.
        obj.put(DATA, Base64.encodeToString(data, Base64.NO_WRAP));
        return obj.toString();
    }

    /**
     * matToJson 的逆过程
     */
    public static Mat matFromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // The matrix is recreated with the stored shape and type, then filled from (0,0). put with
        // a byte array accepts only 8-bit matrix types, which ORB descriptors are.
        Mat mat = new Mat(obj.getInt(ROWS), obj.getInt(COLS), obj.getInt(TYPE));
        byte[] data = Base64.decode(obj.getString(DATA), Base64.NO_WRAP);
        if (data.length > 0) {
            mat.put(0, 0, data);
        }
        return mat;
    }
}
