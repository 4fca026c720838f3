/*
 * Formats millisecond epoch values with fixed patterns in the device's default time zone.
 */
package com.mireno.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 毫秒时间戳格式化。
 */
public class TXTimeUtil {

    /** yyyy-MM-dd HH:mm:ss */
    public static String convert2String(long ms) {
        return format(ms, "yyyy-MM-dd HH:mm:ss");
    }

    /** yyyy-MM-dd */
    public static String convert2StringYMD(long ms) {
        return format(ms, "yyyy-MM-dd");
    }

    /** yyyy-MM-dd HH:mm */
    public static String convert2StringYMDHM(long ms) {
        return format(ms, "yyyy-MM-dd HH:mm");
    }

    private static String format(long ms, String pattern) {
        // A new SimpleDateFormat per call avoids sharing its non-thread-safe state. Locale.CHINA
        // fixes the digits and symbols used.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }
}
