/*
 * Configures the process-wide Universal Image Loader once, with an unlimited disk cache in the
 * given directory.
 */
package com.mireno.android.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 初始化 Universal Image Loader，磁盘缓存放在 cacheDir；重复调用无效。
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
        // Whichever init runs first wins, and a different cacheDir passed later is ignored.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // The application context is used, so the process-wide loader holds no reference to an
        // activity.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .diskCache(new UnlimitedDiskCache(new File(cacheDir)))
                .build();
        ImageLoader.getInstance().init(config);
    }
}
