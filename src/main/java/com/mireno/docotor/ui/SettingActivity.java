/*
 * Settings screen that sends each row tap to another screen or logs the user out. The title is set
 * in initView and there is no data to load, so all behaviour sits in onClick's switch on the
 * clicked view id.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mireno.android.activity.AbsActivity;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.docotor.R;

public class SettingActivity extends AbsActivity {

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
    }

    @Override
    protected void initView() {
        // Every listener is this activity, so each id registered here needs a matching case in
        // onClick.
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtAboutUs).setOnClickListener(this);
        findViewById(R.id.txtLoginOut).setOnClickListener(this);
        findViewById(R.id.txtFeedback).setOnClickListener(this);
        findViewById(R.id.txtPayPwd).setOnClickListener(this);
        findViewById(R.id.txtLoginPwd).setOnClickListener(this);
        ((TextView)findViewById(R.id.txtTitle)).setText("设置");

    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtAboutUs:
                intent = new Intent(this,AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.txtFeedback:
                intent = new Intent(this,FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.txtLoginPwd:
                intent = new Intent(this,ForgetPwdActivity.class);
                // The login-password row reuses the forgotten-password screen and passes
                // is_logined=true to mark that a signed-in user opened it.
                intent.putExtra("is_logined",true);
                startActivity(intent);
                break;
            case R.id.txtPayPwd:
                intent = new Intent(this,PayPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.txtLoginOut: //退出登录
                // clear() wipes the shared preference store, which holds the token and phone read
                // elsewhere. LoginActivity is then started and finish removes this settings screen
                // from the back stack.
                TXShareFileUtil.getInstance().clear();
                intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
