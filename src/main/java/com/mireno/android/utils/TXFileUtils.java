/*
 * Static helpers that create directories and files and stream data into a file. Failures are
 * logged and reported as false or null instead of being thrown.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与目录工具。
 */
public class TXFileUtils {

    private static final String TAG = "TXFileUtils";

    /** 创建目录（含父目录），返回目录是否存在。 */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 把 raw 资源复制为 destDir/fileName。 */
    public static void copyFilesFromRaw(Context context, int rawResId, String fileName, String destDir) {
        createDir(destDir);
        // copy closes the raw resource stream opened here along with its own output stream.
        copy(context.getResources().openRawResource(rawResId), new File(destDir, fileName));
    }

    /** 把 in 的内容写入 dest 并关闭 in，返回是否成功。 */
    public static boolean copy(InputStream in, File dest) {
        // Try-with-resources closes both the caller's stream and the output, even on failure. A
        // copy that fails partway can leave a partial dest file.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copy failed: " + dest, e);
            return false;
        }
    }

    /** 创建（或沿用已存在的）dir/name.ext，失败返回 null。 */
    public static File createFile(String dir, String name, String ext) {
        if (!createDir(dir)) {
            return null;
        }
        File file = new File(dir, name + "." + ext);
        try {
            // An existing file is returned as is, with its old contents. Name and ext are joined
            // by a dot, so "img" and "png" give img.png.
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            Log.w(TAG, "createFile failed: " + file, e);
        }
        return null;
    }
}
