package com.mireno.android.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 初始化 Universal Image Loader，磁盘缓存放在 cacheDir（不可用时退回应用缓存目录）；重复调用无效。
 */
public class TXImageUtil {

    private static TXImageUtil sInstance;

    public static synchronized TXImageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TXImageUtil();
        }
        return sInstance;
    }

    public synchronized void init(Context context, String cacheDir) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        Context app = context.getApplicationContext();
        File dir = cacheDir == null ? null : new File(cacheDir);
        if (dir == null || !TXFileUtils.createDir(cacheDir) || !dir.canWrite()) {
            dir = app.getCacheDir();
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
                .diskCache(new UnlimitedDiskCache(dir))
                .build();
        ImageLoader.getInstance().init(config);
    }
}
