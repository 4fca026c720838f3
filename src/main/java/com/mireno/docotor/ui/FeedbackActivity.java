/*
 * Collects feedback text and posts it with the stored token and type 1 under the tag feed_back.
 * onRecvNetworkResponse then shows success and closes the screen, or shows the server's message
 * and stays open. A watcher on the field keeps a live character count beside it.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class FeedbackActivity extends AbsActivity implements TextWatcher {

	private EditText edtFeedback;
	private TextView txtFeedback;
	
	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_feedback, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.txtConfirm).setOnClickListener(this);
		findViewById(R.id.txtConfirm).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.txtTitle)).setText("意见反馈");
		((TextView) findViewById(R.id.txtConfirm)).setText("提交");
		
		edtFeedback = (EditText) findViewById(R.id.edtFeedback);
		edtFeedback.addTextChangedListener(this);
		txtFeedback = (TextView) findViewById(R.id.txtFeedback);
	}

	@Override
	protected void initData() {
		
	}

	/**
	 * The request is only sent when the field has text. Otherwise a toast is shown and no loading
	 * indicator appears.
	 */
	private void requestFeedback() {
		if(!TextUtils.isEmpty(edtFeedback.getText().toString())) {
			RequestParams params = new RequestParams();
			params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
			params.put("type", 1);
			params.put("content", edtFeedback.getText().toString());
			InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_FEED_BACK, params, "feed_back");
			showLoading();
		} else {
			TXToastUtil.getInstatnce().showMessage("反馈内容不能为空");
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		switch(event.requestTag) {
		case "feed_back":
			// The loading indicator is hidden before the body is checked, so a null response just
			// leaves the screen open with the text intact.
			hideLoading();
			Logger.o(new Exception(), "event : " + event.response);
			JSONObject jsonObject = (JSONObject) event.response;
			if(jsonObject != null) {
				BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
				// On success the screen closes. On any other code the user keeps the typed text
				// and sees the server's msg.
				if(baseBean.code == BaseBean.CODE_OK) {
					TXToastUtil.getInstatnce().showMessage("反馈成功");
					finish();
				} else {
					TXToastUtil.getInstatnce().showMessage(baseBean.msg);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.txtConfirm:
			requestFeedback();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		txtFeedback.setText(s.length() + "/200");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
}
