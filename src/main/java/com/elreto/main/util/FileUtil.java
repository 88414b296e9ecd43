package com.elreto.main.util;

import java.io.File;

public class FileUtil {
    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
