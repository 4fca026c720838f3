/*
 * Edits one text value and hands it back to the caller. When launched with type nickname, it
 * pre-fills the field and hint from the value and hint extras. On save it returns the text as
 * value with RESULT_OK. Empty input is refused with a toast.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mireno.android.activity.AbsActivity;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;

public class EditActivity extends AbsActivity {

	private EditText edtName;
	private TextView txtSave;
	
	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_edit, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		
		txtSave = (TextView) findViewById(R.id.txtConfirm);
		txtSave.setText("保存");
		txtSave.setVisibility(View.VISIBLE);
		txtSave.setOnClickListener(this);
		
		edtName = (EditText) findViewById(R.id.edtName);
	}

	@Override
	protected void initData() {
		// Only the nickname type is handled; for any other type the field starts blank.
		if(getIntent().hasExtra("type") && getIntent().getStringExtra("type").equals("nickname")) {
			edtName.setText(getIntent().getStringExtra("value"));
			edtName.setHint(getIntent().getStringExtra("hint"));
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.txtConfirm:
			if(TextUtils.isEmpty(edtName.getText().toString())) {
				TXToastUtil.getInstatnce().showMessage("输入不能为空");
				return;
			}
			// For other types the screen just closes without setting a result, so the caller
			// receives the default cancelled result.
			if(getIntent().hasExtra("type") && getIntent().getStringExtra("type").equals("nickname")) {
				Intent data = new Intent();
				data.putExtra("value", edtName.getText().toString());
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		}
	}

}
