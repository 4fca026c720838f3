/*
 * Registers an account by phone in three server steps that must happen in order. A session id is
 * fetched first, and its response loads an image code picture keyed by that id. The session id,
 * phone and typed image code then request an SMS code. Finally the SMS code, phone and an
 * XXTEA-encrypted, Base64-encoded password are posted to register. Replies arrive in
 * onRecvNetworkResponse, told apart by request tag, and a successful registration saves the
 * returned profile and token in shared storage and closes the screen, while a countdown keeps the
 * SMS button disabled between sends.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class RegisterActivity extends AbsActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Message id for the one-second ticks of the SMS resend countdown.
     */
    private static final int MSG_GET_VCODE_TIMEOUT = 1;
    private ImageView imgCode;
    private TextView txtVerCode;
    private EditText edtPhone;
    private EditText edtVerCode;
    private EditText edtImgCode;
    private EditText edtPassword;
    private RadioButton rbRegister;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_register, null);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("注册");
        findViewById(R.id.imgBack).setOnClickListener(this);
        // The refresh text is hidden but keeps its listener, so tapping the image itself is the
        // visible way to reload it.
        findViewById(R.id.txtRefresh).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtRefresh).setOnClickListener(this);
        findViewById(R.id.txtOk).setOnClickListener(this);
        findViewById(R.id.imgCode).setOnClickListener(this);
        findViewById(R.id.txtVerCode).setOnClickListener(this);

        imgCode = (ImageView) findViewById(R.id.imgCode);
        txtVerCode = (TextView) findViewById(R.id.txtVerCode);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtVerCode = ((EditText) findViewById(R.id.edtVerCode));
        edtImgCode = ((EditText) findViewById(R.id.edtImgCode));
        edtPassword = ((EditText) findViewById(R.id.edtPassword));
        rbRegister = ((RadioButton) findViewById(R.id.rbRegister));
        rbRegister.setOnCheckedChangeListener(this);
        // A click checks the agreement button, since a radio button can't be unchecked by tapping,
        // and onClick also opens the terms page.
        rbRegister.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        requestSessionId();
    }

    /**
     * Comes from the server in the "session_id" response and stays empty until then. Both the
     * image code picture and the SMS request depend on it.
     */
    private String sessionId;

    private void requestSessionId() {
        RequestParams params = new RequestParams();
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SESSION_ID, params, "session_id");
    }

    /**
     * Seconds left before another SMS code may be requested. It is set to 60 on a successful send
     * and lowered by handleMessage.
     */
    private int timeout;

    private void requestVerCode() {
        // If the image code, phone or session id is missing, no SMS request is sent. A new session
        // id is requested instead, which also reloads the image code, and the user gets no
        // message.
        if (TextUtils.isEmpty(edtImgCode.getText().toString())
                || TextUtils.isEmpty(edtPhone.getText().toString())
                || TextUtils.isEmpty(sessionId)) {
            requestSessionId();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone", edtPhone.getText().toString());
        params.put("imgCode", edtImgCode.getText().toString());
        params.put("session_id", sessionId);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_VER_CODE, params, "ver_code");
        showLoading();
    }

    private void requestRegister() {
        // The image code is not checked here, since the server only receives phone, SMS code and
        // password.
        if (TextUtils.isEmpty(edtVerCode.getText().toString())
                || TextUtils.isEmpty(edtPhone.getText().toString())
                || TextUtils.isEmpty(edtPassword.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("图片、短信验证码和密码不能为空");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone", edtPhone.getText().toString());
        params.put("code", edtVerCode.getText().toString());
        // Both the password and the key are turned into bytes with the platform default charset,
        // encrypted with XXTEA, then Base64-encoded with NO_WRAP so the form value holds no line
        // breaks.
        params.put("password", Base64.encodeToString(TXXXTEA.encrypt(edtPassword.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP));
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_REGISTER, params, "register");
        showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        JSONObject json = null;
        Gson gson = new Gson();
        BaseBean bean = null;
        switch (event.requestTag) {
            case "session_id":
                Logger.o(new Exception(), "event : " + event.response);
                json = (JSONObject) event.response;
                if (json != null) {
                    bean = gson.fromJson(json.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        sessionId = json.optJSONObject("data").optString("session_id");
                        // The picture URL is the image code endpoint with the session id appended
                        // directly.
                        ImageLoader.getInstance().displayImage(InterfaceManager.INTERFACE_IMG_CODE + sessionId, imgCode);
                    }
                }
                break;
            case "ver_code":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                json = (JSONObject) event.response;
                if (json != null) {
                    bean = gson.fromJson(json.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        // The countdown starts on any CODE_OK reply, even when data.result is
                        // false and the server message is shown instead of the success toast.
                        timeout = 60;
                        txtVerCode.setEnabled(false);
                        mMainHandler.sendEmptyMessage(MSG_GET_VCODE_TIMEOUT);
                        if (json.optJSONObject("data").optBoolean("result", false)) {
                            TXToastUtil.getInstatnce().showMessage("发送成功，请注意查收验证码");
                        } else {
                            TXToastUtil.getInstatnce().showMessage(bean.msg);
                        }
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
            case "register":
                hideLoading();
                // the response carries the login token, so only the tag is logged
                Logger.o(new Exception(), "event : " + event.requestTag);
                json = (JSONObject) event.response;
                if (json != null) {
                    bean = gson.fromJson(json.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        JSONObject data = json.optJSONObject("data");
                        // These saved values are read back later. For example, the "token" goes
                        // into the requests of the scan and search screens.
                        TXShareFileUtil.getInstance().putString("token", data.optString("token"));
                        TXShareFileUtil.getInstance().putString("head", data.optString("head"));
                        TXShareFileUtil.getInstance().putString("nickname", data.optString("nickname"));
                        TXShareFileUtil.getInstance().putString("phone", data.optString("phone"));
                        // Missing fields are stored as the opt defaults: an empty string, 0 or 0L.
                        TXShareFileUtil.getInstance().putLong("createtime", data.optLong("createtime"));
                        TXShareFileUtil.getInstance().putInt("sex", data.optInt("sex"));
                        TXShareFileUtil.getInstance().putString("total_money", data.optString("total_money"));
                        TXShareFileUtil.getInstance().putString("surplus_money", data.optString("surplus_money"));
                        TXToastUtil.getInstatnce().showMessage("注册成功");
                        finish();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The first tick is sent at once, so 60 becomes 59 immediately. The label then counts from
        // 59 down to 1, one second apart. The tick that reaches 0, about 59 seconds after the
        // send, re-enables the button and restores its label.
        if (msg.what == MSG_GET_VCODE_TIMEOUT) {
            timeout--;
            if (timeout > 0) {
                txtVerCode.setText(timeout + "秒后重试");
                mMainHandler.sendEmptyMessageDelayed(MSG_GET_VCODE_TIMEOUT, 1000);
            } else {
                txtVerCode.setEnabled(true);
                txtVerCode.setText("发送验证码");
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtRefresh:
            case R.id.imgCode:
                // Without a session id the picture can't be addressed, so a new id is fetched and
                // its response loads the image.
                if (TextUtils.isEmpty(sessionId)) {
                    requestSessionId();
                    return;
                }
                // Reloads the picture for the current session id without asking for a new id.
                ImageLoader.getInstance().displayImage(InterfaceManager.INTERFACE_IMG_CODE + sessionId, imgCode);
                break;
            case R.id.txtVerCode:
                requestVerCode();
                break;
            case R.id.txtOk:
                // Registration is only sent once the terms button is checked. Otherwise the user
                // is asked to read the terms first.
                if (rbRegister.isChecked()) {
                    requestRegister();
                } else {
                    TXToastUtil.getInstatnce().showMessage("请先阅读注册条款");
                }
                break;
            case R.id.rbRegister:
                intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("webview_title", "注册条款");
                // The terms page is the server's content endpoint with code=register, shown in
                // WebviewActivity under the given title.
                intent.putExtra("webview_url", InterfaceManager.INTERFACE_ADDRESS + "Api/System/getCon?code=register");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
