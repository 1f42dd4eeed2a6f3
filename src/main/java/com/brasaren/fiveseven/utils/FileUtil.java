/*
 * Builds the local path for a download from the file name at the end of its URL.
 */
package com.brasaren.fiveseven.utils;

import android.os.Environment;

import java.io.File;
import java.net.HttpURLConnection;

public class FileUtil {

    /**
     * 下载文件的保存路径: 外部存储的 download 目录(manifest 的 FileProvider 共享此目录)下, 以网址中的文件名命名
     */
    public static String getFileNameFromUrl(String url, HttpURLConnection conn) {
        String path = url.split("\\?")[0];
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        // Creates the directory when it is missing; the result is not checked.
        dir.mkdirs();
        return new File(dir, path.substring(path.lastIndexOf('/') + 1)).getAbsolutePath();
    }
}
