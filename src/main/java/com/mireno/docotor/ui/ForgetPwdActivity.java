/*
 * Resets or changes the account password in three steps: a server session with a captcha image, an
 * SMS code, and the new password. initData requests a session id; when it arrives, it is stored
 * and the captcha is loaded from INTERFACE_IMG_CODE plus that id. Sending the SMS code needs the
 * phone, the typed image code and the session id; on success, mMainHandler and handleMessage run a
 * 60-second countdown on the send button. The reset posts the phone, the SMS code and the
 * password, encrypted and Base64-encoded; on success, the returned token is stored and the screen
 * closes. With the "is_logined" extra set, the stored phone is filled in and locked.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ForgetPwdActivity extends AbsActivity {
	/**
	 * What code of the message handled by handleMessage that counts the send button down by one
	 * second.
	 */
	private static final int MSG_GET_VCODE_TIMEOUT = 1;

	private ImageView imgCode;
	private TextView txtVerCode;
	private EditText edtPhone, edtVerCode, edtPassword, edtImgCode;

	/**
	 * Seconds left before the send button works again; set to 60 when a code is sent and lowered
	 * by one on each tick.
	 */
	private int timeout;

	/**
	 * Null until the "session_id" response arrives; it ties the shown captcha to the send-code
	 * request.
	 */
	private String sessionId;

	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_forget_pwd, null);
	}

	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.txtTitle);

		findViewById(R.id.imgBack).setOnClickListener(this);
		// The refresh control is hidden but still wired, so tapping the captcha image is the
		// visible way to reload it.
		findViewById(R.id.txtRefresh).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtRefresh).setOnClickListener(this);
		findViewById(R.id.txtOk).setOnClickListener(this);
		findViewById(R.id.imgCode).setOnClickListener(this);
		findViewById(R.id.txtVerCode).setOnClickListener(this);

		imgCode = (ImageView) findViewById(R.id.imgCode);
		txtVerCode = (TextView) findViewById(R.id.txtVerCode);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtVerCode = (EditText) findViewById(R.id.edtVerCode);
		edtImgCode = (EditText) findViewById(R.id.edtImgCode);
		if (getIntent().hasExtra("is_logined") && getIntent().getBooleanExtra("is_logined", false)) {
			title.setText("修改密码");
			edtPhone.setText(TXShareFileUtil.getInstance().getString("phone", ""));
			edtPhone.setEnabled(false);
		} else {
			title.setText("忘记密码");
		}
		edtPassword = (EditText) findViewById(R.id.edtPassword);
	}

	@Override
	protected void initData() {
		requestSessionId();
	}

	private void requestSessionId() {
		RequestParams params = new RequestParams();

		// Sent with no parameters and no loading indicator, which is why the "session_id" branch
		// does not call hideLoading.
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SESSION_ID, params, "session_id");
	}

	private void requestVerCode() {
		// Missing input or session: fetch a fresh session and captcha instead
		if (TextUtils.isEmpty(edtImgCode.getText().toString()) || TextUtils.isEmpty(edtPhone.getText().toString()) || TextUtils.isEmpty(sessionId)) {
			// No message is shown; the user only sees a new captcha once the fresh session id
			// arrives, and that id replaces any earlier one.
			requestSessionId();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("phone", edtPhone.getText().toString());
		params.put("imgCode", edtImgCode.getText().toString());
		params.put("session_id", sessionId);
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SEND_CODE, params, "send_code");

		showLoading();
	}

	private void updatePassword() {
		// Only the SMS code, phone and password are checked here; the image code is not part of
		// the reset request.
		if (TextUtils.isEmpty(edtVerCode.getText().toString()) || TextUtils.isEmpty(edtPhone.getText().toString()) || TextUtils.isEmpty(edtPassword.getText().toString())) {
			TXToastUtil.getInstatnce().showMessage("图片、短信验证码和密码不能为空");
			return;
		}

		// The password is XXTEA-encrypted under InterfaceManager.XXTEA_KEY, with both byte arrays
		// taken in the platform default charset. NO_WRAP keeps the Base64 text on one line so it
		// travels as a single parameter value.
		String password = Base64.encodeToString(TXXXTEA.encrypt(edtPassword.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP);
		RequestParams params = new RequestParams();
		params.put("phone", edtPhone.getText().toString());
		params.put("code", edtVerCode.getText().toString());
		params.put("password", password);
		InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_RESET_PWD, params, "reset_pwd");

		showLoading();
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		switch (event.requestTag) {
			case "session_id":
				Logger.o(new Exception(), "event : " + event.response);
				JSONObject session = (JSONObject) event.response;
				// On a null response or a non-OK code, sessionId keeps its previous value and no
				// message is shown.
				if (session != null) {
					BaseBean bean = new Gson().fromJson(session.toString(), BaseBean.class);
					if (bean.code == BaseBean.CODE_OK) {
						JSONObject data = session.optJSONObject("data");
						// optString gives an empty string when the field is missing, so the next
						// send or captcha tap asks for a new session.
						sessionId = data.optString("session_id");

						ImageLoader.getInstance().displayImage(InterfaceManager.INTERFACE_IMG_CODE + sessionId, imgCode);
					}
				}
				break;

			case "send_code":
				hideLoading();
				Logger.o(new Exception(), "event : " + event.response);
				JSONObject sendCode = (JSONObject) event.response;
				if (sendCode != null) {
					BaseBean bean = new Gson().fromJson(sendCode.toString(), BaseBean.class);
					if (bean.code == BaseBean.CODE_OK) {
						// sendEmptyMessage runs the first tick at once, and it lowers 60 to 59
						// before anything is shown. The label therefore counts 59 down to 1, then
						// the tick that reaches 0 restores the button.
						timeout = 60;
						// Disabling the button blocks further send requests until the countdown
						// ends.
						txtVerCode.setEnabled(false);
						mMainHandler.sendEmptyMessage(MSG_GET_VCODE_TIMEOUT);

						TXToastUtil.getInstatnce().showMessage("发送成功，请注意查收验证码");
					} else {
						TXToastUtil.getInstatnce().showMessage(bean.msg);
					}
				}
				break;

			case "reset_pwd":
				hideLoading();
				Logger.o(new Exception(), "event : " + event.response);
				JSONObject reset = (JSONObject) event.response;
				if (reset != null) {
					BaseBean bean = new Gson().fromJson(reset.toString(), BaseBean.class);
					if (bean.code == BaseBean.CODE_OK) {
						JSONObject user = reset.optJSONObject("data");
						// The token returned by the reset replaces the stored one.
						TXShareFileUtil.getInstance().putString("token", user.optString("token"));

						TXToastUtil.getInstatnce().showMessage("修改成功");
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
		switch (msg.what) {
			case MSG_GET_VCODE_TIMEOUT:
				timeout--;
				if (timeout > 0) {
					txtVerCode.setText(timeout + "秒后重试");
					// Each tick with time left schedules the next one a second later; the chain
					// stops when timeout reaches 0.
					mMainHandler.sendEmptyMessageDelayed(MSG_GET_VCODE_TIMEOUT, 1000);
				} else {
					txtVerCode.setEnabled(true);
					txtVerCode.setText("发送验证码");
				}
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBack:
				finish();
				break;

			case R.id.imgCode:
			case R.id.txtRefresh:
				// Without a session, a new one is fetched, and its response loads the image;
				// otherwise the captcha is requested again for the current session.
				if (TextUtils.isEmpty(sessionId)) {
					requestSessionId();
				} else {
					ImageLoader.getInstance().displayImage(InterfaceManager.INTERFACE_IMG_CODE + sessionId, imgCode);
				}
				break;

			case R.id.txtOk:
				updatePassword();
				break;

			case R.id.txtVerCode:
				requestVerCode();
				break;
		}
	}
}
