/*
 * Signs a request by changing its parameters. makeSign adds a timestamp in seconds and reads every
 * string parameter back through reflection. It drops any earlier sign, sorts the rest and joins
 * them as name=value pairs. It then hashes method, URL path, that string and the secret with MD5.
 * The lowercase hex digest is returned and, if asked, stored as the sign parameter. Parameters
 * added after signing are not covered.
 */
package com.mireno.android.utils;

import android.net.Uri;

import com.loopj.android.http.RequestParams;

import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 请求签名：sign = md5(method & url路径 & 按名称再按值排序的 name=value 串 & secret)，签名前先加入 timestamp。
 */
public class TXSignUtil {

    private static TXSignUtil sInstance;

    public static synchronized TXSignUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TXSignUtil();
        }
        return sInstance;
    }

    /**
     * 计算签名；putIntoParams 为 true 时把 sign 放进 params。params 为 null 时返回 null。
     */
    public String makeSign(String url, String method, RequestParams params, String secret, boolean putIntoParams) {
        if (params == null) {
            return null;
        }
        // Replaces any earlier timestamp, so signing again refreshes it. Integer division gives
        // seconds: 123456 ms becomes 123.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        List<BasicNameValuePair> pairs = new ArrayList<>();
        for (BasicNameValuePair pair : getParamsList(params)) {
            // Any existing sign is left out, so signing again does not hash the previous
            // signature.
            if (!"sign".equals(pair.getName())) {
                pairs.add(pair);
            }
        }
        Collections.sort(pairs, new Comparator<BasicNameValuePair>() {
            @Override
            public int compare(BasicNameValuePair a, BasicNameValuePair b) {
                int c = a.getName().compareTo(b.getName());
                // Equal names are ordered by value, so two pairs named ids with values 2 and 1
                // join as ids=1&ids=2.
                return c != 0 ? c : String.valueOf(a.getValue()).compareTo(String.valueOf(b.getValue()));
            }
        });
        StringBuilder joined = new StringBuilder();
        for (BasicNameValuePair pair : pairs) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            // Values are appended as they are, without URL encoding: a=1 and b=x give a=1&b=x.
            joined.append(pair.getName()).append('=').append(pair.getValue());
        }

        // Example: method GET, a URL whose path is /api/v1, and params a=1 plus timestamp=123 give
        // GET&/api/v1&a=1&timestamp=123& followed by the secret. The query part of url is not
        // included.
        String base = method + "&" + pathOf(url) + "&" + joined + "&" + secret;
        String sign = md5(base);
        if (putIntoParams) {
            params.put("sign", sign);
        }
        return sign;
    }

    /** 读出 params 的全部字符串键值对（不含文件），RequestParams.getParamsList() 是 protected，故用反射。 */
    @SuppressWarnings("unchecked")
    public static List<BasicNameValuePair> getParamsList(RequestParams params) {
        try {
            // getDeclaredMethod looks only in RequestParams itself, and setAccessible lifts the
            // protected access. Any failure becomes an unchecked IllegalStateException.
            Method method = RequestParams.class.getDeclaredMethod("getParamsList");
            method.setAccessible(true);
            return (List<BasicNameValuePair>) method.invoke(params);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read RequestParams", e);
        }
    }

    private static String pathOf(String url) {
        try {
            // java.net.URI is tried first. A URL it rejects, such as one containing spaces, falls
            // back to Android's more lenient Uri parser.
            return new URI(url).getPath();
        } catch (Exception e) {
            return Uri.parse(url).getPath();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
                // byte to two digits, giving 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
