/*
 * Shrinks an image in three steps. It reads only the bounds to derive a scale factor, decodes and
 * scales the full bitmap, then re-encodes it as JPEG at falling quality until the bytes fit the
 * size limit or quality reaches its floor. The result goes to a new, uniquely named file beside
 * the source, and its path is returned. Unreadable input or any exception returns the source path.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片压缩：等比缩小到 width×height 以内，JPEG 质量逐级降低直到不超过 size KB，
 * 每次写出源文件旁的一个新文件并返回其路径（失败时返回源路径，源文件不动）。
 */
public class TXImageCompressor {

    private static final String TAG = "TXImageCompressor";

    /**
     * Combined with the millisecond timestamp, so two compressions in the same millisecond still
     * get different file names.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private static TXImageCompressor sInstance;

    public static synchronized TXImageCompressor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TXImageCompressor();
        }
        return sInstance;
    }

    public String compressImage(String srcPath, int width, int height, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            // A zero or negative bound means the file could not be decoded as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return srcPath;
            }
            // The factor is capped at 1, so images are only ever reduced. A 4000×3000 source with
            // limits 1000×1000 gives min(0.25, 0.333) = 0.25, or 1000×750.
            float scale = Math.min(1f, Math.min((float) width / options.outWidth, (float) height / options.outHeight));
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            if (bitmap == null) {
                return srcPath;
            }
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            // Quality steps through 90, 80 and so on down to 10. With size 200 the loop stops at
            // the first quality whose output is at most 204800 bytes, or at 10 even if the output
            // is still larger.
            while (bytes.size() > size * 1024 && quality > 10) {
                quality -= 10;
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            }

            File out = new File(new File(srcPath).getParentFile(), "compress_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bytes.writeTo(fos);
            } finally {
                fos.close();
            }
            return out.getPath();
        } catch (Exception e) {
            Log.w(TAG, "compressImage failed: " + srcPath, e);
            // An exception at any step, including while writing the output file, falls back to the
            // source path.
            return srcPath;
        }
    }
}
