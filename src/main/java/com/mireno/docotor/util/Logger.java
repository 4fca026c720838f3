/*
 * Writes debug-level entries to Android's log, either under the fixed tag with a prefix of file,
 * line and method name, or under a tag the caller gives. The location helpers read frame 0 of the
 * given Exception's stack trace, which is the place where that Exception was constructed, so
 * callers pass new Exception() created on their own line.
 */
package com.mireno.docotor.util;

import android.util.Log;

public class Logger {

    private static final boolean DEBUG = true;

    private static final String TAG = "docotor";

    public static int lineNumber(Exception e) {
        return e.getStackTrace()[0].getLineNumber();
    }

    public static String funcName(Exception e) {
        // 获取函数名
        return e.getStackTrace()[0].getMethodName();
    }

    public static String className(Exception e) {
        // 获取类名
        return e.getStackTrace()[0].getClassName();
    }

    public static String fileName(Exception e) {
        // 获取文件名
        return e.getStackTrace()[0].getFileName();
    }

    public static void o(Exception e, String msg) {
        Log.d(TAG, fileName(e) + " : " + lineNumber(e) + " : " + funcName(e)
                + " : " + msg);
    }

    public static void o(Exception e) {
        Log.d(TAG, fileName(e) + " : " + lineNumber(e) + " : " + funcName(e));
    }

    public static void o(String tag, String msg) {
        Log.d(tag, msg);
    }


    public static void o(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }
}
