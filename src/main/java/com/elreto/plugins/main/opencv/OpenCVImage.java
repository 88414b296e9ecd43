/*
 * Compares one target image with the descriptions stored in a directory and reports the closest
 * one through an Android Handler. Callers set the directory and handler first, then call match.
 * match passes the target path to OpenCVImageProcessor on the calling thread and then starts a
 * worker thread. The worker scores each directory entry by its smallest match distance, sorts the
 * scores in ascending order and logs the first few. It then posts either BEST_MATCH_SIMILARITY
 * with the winning file name or NO_MATCH_SIMILARITY.
 */
package com.elreto.plugins.main.opencv;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OpenCVImage {
    /**
     * Message codes for the handler's msg.what. Only BEST_MATCH_SIMILARITY carries a payload in
     * msg.obj.
     */
    public static final int BEST_MATCH_SIMILARITY = 1;
    public static final int NO_MATCH_SIMILARITY = 2;

    private OpenCVImageProcessor mOpenCVImageProcessor;

    private String target_dir;
    private Handler mHandler;

    public OpenCVImage() {
        if (mOpenCVImageProcessor == null) {
            mOpenCVImageProcessor = new OpenCVImageProcessor();
        }
    }

    public void setTargetDir(String target_dir) {
        this.target_dir = target_dir;
    }

    public void setCallbackHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * setTargetImg runs here, before the thread starts, so the target's descriptors are ready
     * before any comparison reads them.
     */
    public void match(String target) {
        mOpenCVImageProcessor.setTargetImg(target);

        new Thread(mImageMatchTask).start();
    }

    private Runnable mImageMatchTask = new Runnable() {
        @Override
        public void run() {
            launchMatchTask();
        }
    };

    private void launchMatchTask() {
        // Keyed by file name, which is unique within one directory, so no score replaces another.
        Map<String, Float> map = new HashMap<>();
        File dir = new File(target_dir);
        // A missing or non-directory target holds no description, so the handler is told there
        // is no match.
        if (!dir.exists() || !dir.isDirectory()) {
            mHandler.sendEmptyMessage(NO_MATCH_SIMILARITY);
            return;
        }

        File[] files = dir.listFiles();
        final int num_of_files = files.length;
        for (int i = 0; i < num_of_files; i++) {
            String fileName = files[i].getName();
            String sample = files[i].getAbsolutePath();
            Log.i("OpenCVPlugin", String.format("Tmp: %s, Sample: %s", fileName, sample));
            try {
                Float distance = mOpenCVImageProcessor.isSimilarComparedWithDescriptions(sample);
                map.put(fileName, distance);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        printResult(map);
    }

    private void printResult(Map<String, Float> map) {
        // 将Map.Entry放到一个List中
        List<Map.Entry<String, Float>> list = new ArrayList<>(map.entrySet());

        // 通过比较器来实现排序
        Collections.sort(list, new Comparator<Map.Entry<String, Float>>() {
            @Override
            public int compare(Map.Entry<String, Float> o1, Map.Entry<String, Float> o2) {
                // Ascending order puts the smallest distance, the closest description, at index 0.
                return o1.getValue().compareTo(o2.getValue());
            }
        });

        int compareNum = 0;
        for (Map.Entry<String, Float> entry : list) {
            // compareNum runs 0 to 6 before the break, so at most seven entries are logged.
            if (compareNum > 6) {
                break;
            }
            Log.i("OpenCVPlugin", String.format("[图片: %s, 距离: %f]", entry.getKey(), entry.getValue()));
            compareNum++;
        }

        // The best match needs a distance of 30 or less. Otherwise, or when there are no
        // entries, the handler is told there is no match.
        if (list.isEmpty() || list.get(0).getValue() > 30) {
            mHandler.sendEmptyMessage(NO_MATCH_SIMILARITY);
        } else {
            Message msg = new Message();
            msg.what = BEST_MATCH_SIMILARITY;
            // For example, scores {a: 12, b: 45} sort with a first, and 12 is at most 30, so "a"
            // is sent.
            msg.obj = list.get(0).getKey();
            mHandler.sendMessage(msg);
        }
    }

}
