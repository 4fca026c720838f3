/*
 * Collects a new patient's name, sex and birthday and posts them to the add-patient endpoint. Each
 * field has its own input: the name round-trips through EditActivity, sex comes from a two-item
 * list picker, and birthday from a date picker. Only the name returns via onActivityResult, under
 * REQUEST_TAG_CHANGE_NICKNAME; the pickers' callbacks write sex and birthday straight into their
 * TextViews. Save checks that all three fields are non-empty, posts them with the stored token and
 * shows a loading state. onRecvNetworkResponse clears that state when the "add_patient" reply
 * arrives; on success it returns RESULT_OK to the caller and finishes.
 */
package com.mireno.docotor.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.view.ListPickerDialog;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.util.Calendar;

import org.json.JSONObject;

public class AddPatientActivity extends AbsActivity
{
	/**
	 * Request code for the EditActivity round trip; onActivityResult matches on it to know the
	 * returned value is the name.
	 */
	public static final int REQUEST_TAG_CHANGE_NICKNAME = 100;

	/**
	 * Read once when the activity is constructed; initData copies its date into mYear/mMonth/mDay
	 * so the first date picker opens on today.
	 */
	private Calendar calendar = Calendar.getInstance();
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView txtName;
	private TextView txtSex;
	private TextView txtBirthday;
	
	/**
	 * Stores the picked date so the next picker reopens on it. The month is zero-based, so the
	 * text adds 1 with no zero padding: picking 5 March 2000 gives monthOfYear 2 and shows
	 * "2000-3-5".
	 */
	private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			txtBirthday.setText(new StringBuffer().append(mYear).append("-").append((mMonth + 1)).append("-").append(mDay));
		}
	};

	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_add_patient, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.txtSave).setOnClickListener(this);
		// Both each row layout and its text view take clicks, and onClick pairs their ids in one
		// case, so a tap anywhere on the row works.
		findViewById(R.id.layoutName).setOnClickListener(this);
		findViewById(R.id.layoutSex).setOnClickListener(this);
		findViewById(R.id.layoutBirthday).setOnClickListener(this);
		txtName = (TextView)findViewById(R.id.txtName);
		txtName.setOnClickListener(this);
		txtSex = (TextView)findViewById(R.id.txtSex);
		txtSex.setOnClickListener(this);
		txtBirthday = (TextView)findViewById(R.id.txtBirthday);
		txtBirthday.setOnClickListener(this);
		
		((TextView)findViewById(R.id.txtTitle)).setText("添加患者");
	}

	@Override
	protected void initData() {
		mYear = calendar.get(Calendar.YEAR);  
		mMonth = calendar.get(Calendar.MONTH);  
		mDay = calendar.get(Calendar.DAY_OF_MONTH);  
	}
	
	private void addPatient() {
		// TextUtils.isEmpty is true for null or zero length, so a field left unset blocks the
		// request, while a whitespace-only value passes.
		if(TextUtils.isEmpty(txtName.getText()) 
				|| TextUtils.isEmpty(txtSex.getText())
				|| TextUtils.isEmpty(txtBirthday.getText())) {
			TXToastUtil.getInstatnce().showMessage("患者信息不能为空");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		params.put("name", txtName.getText().toString());
		// Only the exact text "女" maps to "1"; any other value, including "男" from the picker, is
		// sent as "2".
		params.put("sex", txtSex.getText().toString().equals("女") ? "1" : "2");
		params.put("birthday", txtBirthday.getText().toString());
		// The tag "add_patient" is how onRecvNetworkResponse picks this reply out of the shared
		// network events.
		InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_ADD_PATIENT, params, "add_patient");
		showLoading();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.txtSave:
			addPatient();
			break;
		case R.id.layoutName:
		case R.id.txtName:
			Intent intent = new Intent(this, EditActivity.class);
			intent.putExtra("type", "nickname");
			intent.putExtra("hint", "请输入");
			intent.putExtra("value", txtName.getText().toString());
			startActivityForResult(intent, REQUEST_TAG_CHANGE_NICKNAME);
			break;
		case R.id.layoutSex:
		case R.id.txtSex:
			// Array index matches the picker's which argument, e.g. which = 1 shows "男"; final so
			// the anonymous listener can read it.
			final String sexs[] = {"女", "男"};
			ListPickerDialog dialog = new ListPickerDialog();
			dialog.show(sexs, getSupportFragmentManager(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					txtSex.setText(sexs[which]);
					}
			});
			break;
		case R.id.layoutBirthday:
		case R.id.txtBirthday:
			// Opens on the stored date: today at first, then the last date picked.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateListener, mYear, mMonth, mDay);
			datePickerDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		switch (event.requestTag) {
		case "add_patient":
			hideLoading();
			Logger.o(new Exception(), "event : "+event.response);
			JSONObject response = (JSONObject)event.response;
			// A null response only hides the loading state; no toast is shown and the screen stays
			// open.
			if(response != null) {
				BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
				if(baseBean.code == BaseBean.CODE_OK) {
					TXToastUtil.getInstatnce().showMessage("添加成功");
					// RESULT_OK tells the launching screen a patient was added.
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					TXToastUtil.getInstatnce().showMessage(baseBean.msg);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so backing out of EditActivity leaves the current name
		// unchanged.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAG_CHANGE_NICKNAME :
				// EditActivity returns the edited text under "value", the same key used to pass
				// the current name in.
				String nickname = data.getStringExtra("value");
				txtName.setText(nickname);
				break;
			}
		}
	}
}
