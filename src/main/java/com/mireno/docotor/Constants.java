package com.mireno.docotor;

import android.os.Environment;

/**
 * 应用文件夹。SplashActivity 在外部存储可写时逐个创建；路径都不以 "/" 结尾，使用方自行拼接
 * （例如 ShareUtil 的 IMAGE_DIR + "/app_logo.png"）。
 */
public class Constants {

    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/docotor"; // 应用文件夹

    public static final String IMAGE_DIR = APP_DIR + "/image"; // 图片

    public static final String MUSIC_DIR = APP_DIR + "/music"; // 音乐

    public static final String VIDEO_DIR = APP_DIR + "/video"; // 视频

    public static final String CACHE_DIR = APP_DIR + "/cache"; // 缓存：图片加载器磁盘缓存、拍照和头像临时文件

    public static final String APK_DIR = APP_DIR + "/apk"; // 安装包

    public static final String DB_DIR = APP_DIR + "/db"; // 数据库
}
