/*
 * Splash screen that first secures runtime permissions, then after a short delay sets up app
 * folders and shared helpers before handing off to HomeActivity. On Android 6.0 and above it asks
 * only for those of the camera, storage and phone-state permissions that are not yet granted.
 * Below that version, or when nothing is missing, it calls start directly. start schedules run on
 * mWorkHandler 1500 ms later and registers for push messages. run does the setup, starts the next
 * screen and finishes the splash.
 */
package com.mireno.docotor.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.utils.TXFileUtils;
import com.mireno.android.utils.TXHttpUtil;
import com.mireno.android.utils.TXImageUtil;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.Constants;
import com.mireno.docotor.R;
import com.mireno.docotor.util.CityParser;
import com.mireno.docotor.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AbsActivity implements Runnable {

    /**
     * This request code is matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0;

    @Override
    public void beforeSetContentView() {
        // Full screen, so the splash layout also covers the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_splash, null);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        List<String> perms = new ArrayList<>();
        // Runtime permission checks exist only from API 23 (M). On older systems permissions are
        // granted at install time, so start runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.READ_PHONE_STATE);
            }
            Logger.o(new Exception(), "permissionList.size : "+perms.size());
            // Example: if only CAMERA is missing, perms holds one entry and a single request asks
            // for it; with nothing missing, no request is made.
            if (perms.size() == 0) {
                start();
            }else {
                requestPermissions(perms.toArray(new String[perms.size()]), REQUEST_PHONE_PERMISSIONS);
            }
        } else start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS:
                // start runs only when the first entry in grantResults is granted. Otherwise a
                // toast is shown and the splash closes, so the app does not go on. An empty array,
                // which Android returns when the request is cancelled, also leads to finish.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start();
                } else {
                    Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    private void start() {
        // run executes on mWorkHandler 1.5 s from now. The push registration below starts right
        // away, and its callbacks only log the device token or the error.
        mWorkHandler.postDelayed(this, 1500);


        // 开启logcat输出，方便debug，发布时请关闭
        XGPushConfig.enableDebug(this.getApplicationContext(), true);
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Logger.o(new Exception(), "register success，dev.token：" + data);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.o(new Exception(), "register failure，error：" + errCode+",msg："+msg);
            }
        });


    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void run() {

        // The folders are created first because the image loader below is given
        // Constants.CACHE_DIR for its cache.
        createAppDir(this);

        //初始化imageloader
        TXImageUtil.getInstance().init(getApplication(), Constants.CACHE_DIR);

        //设置httpclient head 信息
        TXHttpUtil.getInstance().setHttpClientHeadInfo(getApplication());

        //解析省市数据
        CityParser.getInstance().init(getApplication());
        CityParser.getInstance().startParse();

        // The launching intent is reused with only its target class changed, so any extras it
        // carried reach the next screen. HomeActivity is the target whether or not a phone is
        // stored.
        Intent intent =  getIntent();
        final String user_phone = TXShareFileUtil.getInstance().getString("phone","");
        if (TextUtils.isEmpty(user_phone)) {
            intent.setClass(this, HomeActivity.class);
        }else {
            intent.setClass(this, HomeActivity.class);
        }
        startActivity(intent);
        // finish removes the splash, so Back from the home screen does not return here.
        finish();
    }

    /**
     * 创建应用程序文件夹
     */
    public void createAppDir(Context context) {
        // When the check fails, no folder is created and no logo is copied; only a long toast is
        // shown.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()){//判断SD卡是否已挂载且可写
            TXFileUtils.createDir(Constants.APP_DIR);//创建应用文件夹

            TXFileUtils.createDir(Constants.IMAGE_DIR);//创建应用图片文件夹

            TXFileUtils.createDir(Constants.MUSIC_DIR);//创建应用音乐文件夹

            TXFileUtils.createDir(Constants.VIDEO_DIR);//创建应用视频文件夹

            TXFileUtils.createDir(Constants.CACHE_DIR);//创建应用缓存文件夹

            TXFileUtils.createDir(Constants.APK_DIR);//创建应用程序安装包文件夹

            TXFileUtils.createDir(Constants.DB_DIR);//创建应用程序数据库文件夹

            // The raw app_logo resource is copied as app_logo.png into IMAGE_DIR, which was
            // created just above.
            TXFileUtils.copyFilesFromRaw(this,R.raw.app_logo,"app_logo.png", Constants.IMAGE_DIR);
        }else{
            Toast.makeText(context,"SD卡不可写", Toast.LENGTH_LONG).show();
        }
    }
}
