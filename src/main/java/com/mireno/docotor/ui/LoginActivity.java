/*
 * A full-screen login form. login checks that both fields are filled, encodes the password, and
 * posts a request tagged "login". onRecvNetworkResponse matches that tag and checks the code. On
 * success it saves the session fields in shared storage, opens HomeActivity and finishes itself.
 * The forgot-password and register links each start their own activity.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.utils.TXXXTEA;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class LoginActivity extends AbsActivity {
    private EditText edtPhone;
    private EditText edtPassword;
    @Override
    public void beforeSetContentView() {
        // The fullscreen flag is set here, before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_login, null);
    }

    @Override
    protected void initView() {
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        findViewById(R.id.txtLogin).setOnClickListener(this);
        findViewById(R.id.txtForget).setOnClickListener(this);
        findViewById(R.id.txtRegister).setOnClickListener(this);
        findViewById(R.id.imgWeixin).setOnClickListener(this);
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
        switch (v.getId()) {
            case R.id.txtLogin:
                login();
                break;
            case R.id.txtForget:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.txtRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    private void login() {
        // TextUtils.isEmpty only checks for null or zero length, so a field that holds only spaces
        // passes this check.
        if (TextUtils.isEmpty(edtPhone.getText().toString()) || TextUtils.isEmpty(edtPassword.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("手机和密码不能为空");
        } else {
            RequestParams params = new RequestParams();
            params.put("phone", edtPhone.getText().toString());
            // the password is XXTEA-encrypted and Base64-encoded before sending
            params.put("password", Base64.encodeToString(TXXXTEA.encrypt(edtPassword.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP));
            // The result is delivered later to onRecvNetworkResponse under the tag "login". The
            // loading indicator shown next is hidden there.
            InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_LOGIN, params, "login");
            showLoading();
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "login" :
                hideLoading();
                Logger.o(new Exception(), "event : " + event.requestTag);
                JSONObject jsonObject = (JSONObject) event.response;

                if (jsonObject != null) {
                    // Gson reads only code and msg through BaseBean. The session fields are read
                    // straight from the raw JSON with opt methods, which give an empty string or 0
                    // for missing keys instead of throwing.
                    BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);

                    if (baseBean.code == BaseBean.CODE_OK) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The other screens read this token under the same "token" key, with an
                        // empty string when absent.
                        TXShareFileUtil.getInstance().putString("token", data.optString("token"));
                        TXShareFileUtil.getInstance().putString("head", data.optString("head"));
                        TXShareFileUtil.getInstance().putString("nickname", data.optString("nickname"));
                        TXShareFileUtil.getInstance().putString("phone", data.optString("phone"));
                        TXShareFileUtil.getInstance().putLong("createtime", data.optLong("createtime"));
                        TXShareFileUtil.getInstance().putInt("sex", data.optInt("sex"));
                        TXShareFileUtil.getInstance().putInt("login_status", data.optInt("login_status"));
                        TXShareFileUtil.getInstance().putString("total_money", data.optString("total_money"));
                        TXShareFileUtil.getInstance().putString("surplus_money", data.optString("surplus_money"));

                        TXToastUtil.getInstatnce().showMessage("登录成功");

                        startActivity(new Intent(this, HomeActivity.class));
                        // Finishing after opening the home screen takes the login screen off the
                        // back stack, so Back from home does not return to it.
                        finish();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(baseBean.msg);
                    }
                }
                break;
        }
    }

}
