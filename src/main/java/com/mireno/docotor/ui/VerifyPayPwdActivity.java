/*
 * Verifies the user's six-character payment password with the server. The typed text is
 * XXTEA-encrypted with the app key, Base64-encoded and posted under the "verify_pay_pwd" tag. When
 * the reply's "data.result" is true, the screen closes. If the caller passed type "bind_card", it
 * first opens BindCardActivity with the same encrypted password.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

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

public class VerifyPayPwdActivity extends AbsActivity {
	private TextView txtTitle;
	private EditText edtPassword;

	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_verify_paypwd, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		findViewById(R.id.txtOk).setOnClickListener(this);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
	}

	@Override
	protected void initData() {
		// The caller supplies the screen title in the "title" extra.
		txtTitle.setText(getIntent().getStringExtra("title"));
	}

	private void verifyPaypwd() {
		// Any input not exactly 6 characters long stops here with a toast and no request, e.g.
		// "12345".
		if (edtPassword.getText().toString().length() != 6) {
			TXToastUtil.getInstatnce().showMessage("密码必须是6位数字");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		// The string's bytes are encrypted with the key bytes, using the platform default charset
		// for both. NO_WRAP keeps the Base64 output free of line breaks.
		String password = Base64.encodeToString(TXXXTEA.encrypt(edtPassword.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP);
		params.put("password", password);
		InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_VERIFY_PAYPWD, params, "verify_pay_pwd");
		showLoading();

	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent evt) {
		// The switch selects by the tag string set in verifyPaypwd.
		switch (evt.requestTag) {
		case "verify_pay_pwd":
			hideLoading();
			Logger.o(new Exception(), "event : " + evt.response);
			JSONObject object = (JSONObject) evt.response;
			// A null response only closes the loading view and shows no message.
			if (object != null) {
				// Parsed into BaseBean to read the status code and the server message shown on
				// failure.
				BaseBean bean = new Gson().fromJson(object.toString(), BaseBean.class);
				if (bean.code == BaseBean.CODE_OK) {
					JSONObject data = object.optJSONObject("data");
					// A missing "result" counts as false, so it falls into the retry branch.
					if (data.optBoolean("result", false)) {
						TXToastUtil.getInstatnce().showMessage("验证成功");
						if ("bind_card".equals(getIntent().getStringExtra("type"))) {
							Intent intent = new Intent(this, BindCardActivity.class);
							// Encrypts the typed password again in the same way so
							// BindCardActivity receives the same encoded value that was verified.
							String password = Base64
									.encodeToString(TXXXTEA.encrypt(edtPassword.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP);
							intent.putExtra("password", password);
							startActivity(intent);
						}
						// Closes on every successful verification, whether or not BindCardActivity
						// was started.
						finish();
					} else {
						// Clears the field so the user can retype all six characters.
						edtPassword.setText("");
						TXToastUtil.getInstatnce().showMessage("验证失败,请重新输入");
					}
				} else {
					TXToastUtil.getInstatnce().showMessage(bean.msg);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.txtOk:
			verifyPaypwd();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
