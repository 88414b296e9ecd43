/*
 * Holds the shared root folder for pictures and their description files, fixed when the class
 * loads.
 */
package com.elreto.main.constant;

import android.os.Environment;

public class GeneralConstant {
    /** 图片及其描述文件所在的根目录，以 "/" 结尾 */
    public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    /** 图片描述 JSON 中保存特征矩阵的键 */
    public static final String MAT = "mat";
}
