/*
 * Starts the image sources a screen can use and routes their results back to the calling
 * Activity's onActivityResult. Each method only starts an activity, so the caller must keep
 * whatever it needs until the result arrives, such as the Uri returned by takePhone or the crop
 * target file. SelectActivity sits between the caller and the system picker: it launches the
 * picker, copies the chosen images into local files and then finishes with their paths.
 */
package com.mireno.docotor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.mireno.android.utils.TXFileUtils;
import com.mireno.docotor.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 拍照、相册选图和裁剪。结果回到调用方的 onActivityResult：拍照 1，相册 2，裁剪 3。
 * 交给相机和裁剪程序的文件 Uri 由清单里的 FileProvider 提供。
 */
public class ImagePickerUtil {

    /**
     * 拍照：照片写入 file，返回它的 Uri。结果码 1。
     */
    public static Uri takePhone(Activity activity, File file) {
        // Read and write grants go with the intent because the camera app writes into a content
        // Uri owned by this app's provider.
        Uri uri = fileUri(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 1);
        return uri;
    }

    /**
     * 相册多选：结果码 2，data 的 "select_result" 是最多 maxCount 个本地文件路径（由 SelectActivity 给出）。
     */
    public static void selectImage(Activity activity, boolean showCamera, int maxCount) {
        // The multi-select path goes through SelectActivity, so the caller receives local file
        // paths instead of content Uris.
        Intent intent = new Intent(activity, SelectActivity.class);
        intent.putExtra("max_select_count", maxCount);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 相册单选：结果码 2，data.getData() 是所选图片的 Uri。
     */
    public static void selectImage(Activity activity) {
        // ACTION_PICK on the external images collection returns a content Uri in data.getData(),
        // and the caller reads or copies it itself.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 裁剪：把 uri 裁成正方形写入 file。结果码 3。
     */
    public static void startCrop(Activity activity, Uri uri, File file) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // These extras, read by the crop activity, ask for a 1:1 aspect and a 300x300 output.
        // Because return-data is false, the image is written to the file Uri instead of being
        // returned inside the result.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(activity, file));
        activity.startActivityForResult(intent, 3);
    }

    private static Uri fileUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest. The file must also lie under a path the provider exposes, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * 多选相册：打开系统相册，把选中的图片复制到 CACHE_DIR，以路径列表 "select_result" 返回。
     */
    public static class SelectActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Skipped when the activity is recreated, so the picker does not open a second time
            // after a configuration change; the pending result still arrives.
            if (savedInstanceState == null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Multiple selection is requested only when more than one image is allowed, and
                // EXTRA_ALLOW_MULTIPLE is only a hint to the picker.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("max_select_count", 1) > 1);
                startActivityForResult(intent, 2);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            ArrayList<String> paths = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                ClipData clipData = data.getClipData();
                // A multi-item reply comes as ClipData, while a single pick may come only as
                // getData. For example, with three ClipData items and a max of 2, the loop stops
                // once two files are copied; a failed copy adds no path, so a later item can still
                // fill the slot.
                int count = clipData != null ? clipData.getItemCount() : (data.getData() != null ? 1 : 0);
                int max = getIntent().getIntExtra("max_select_count", 1);
                for (int i = 0; i < count && paths.size() < max; i++) {
                    File file = copyToCache(clipData != null ? clipData.getItemAt(i).getUri() : data.getData(), i);
                    if (file != null) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
            // The list is always attached, even when empty; RESULT_CANCELED is set when nothing
            // was copied, so the caller can tell the cases apart.
            setResult(paths.size() > 0 ? RESULT_OK : RESULT_CANCELED, new Intent().putStringArrayListExtra("select_result", paths));
            finish();
        }

        private File copyToCache(Uri uri, int index) {
            // The name is the current time in milliseconds, an underscore and the item index, so
            // files from one selection get distinct names; the "jpg" extension is used whatever
            // the source format.
            File file = TXFileUtils.createFile(Constants.CACHE_DIR, System.currentTimeMillis() + "_" + index, "jpg");
            try {
                // A null file, a copy that returns false and a Uri that cannot be opened all give
                // null, and onActivityResult then adds no path for that item.
                return file != null && TXFileUtils.copy(getContentResolver().openInputStream(uri), file) ? file : null;
            } catch (FileNotFoundException e) {
                Logger.o(new Exception(), "copy " + uri + " failed : " + e);
                return null;
            }
        }
    }
}
