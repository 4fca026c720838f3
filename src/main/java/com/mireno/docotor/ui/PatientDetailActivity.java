/*
 * Shows one patient, passed as the serializable "patient" extra, and lets the user change name,
 * sex and birthday, then save or delete the record on the server. Name edits go through
 * EditActivity and come back in onActivityResult. Sex uses a list picker and birthday a date
 * picker, and each writes straight into its TextView. editPatient reads the three TextViews, so
 * what they show is what gets saved. Both requests use the patient's pid and close the screen on
 * success.
 */
package com.mireno.docotor.ui;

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
import com.mireno.docotor.model.PatientBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.util.Calendar;

import org.json.JSONObject;

public class PatientDetailActivity extends AbsActivity {

    /**
     * Request code for EditActivity; onActivityResult only accepts results carrying it.
     */
    public static final int REQUEST_TAG_CHANGE_NICKNAME = 100;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Date picker state: it starts at today's date and then tracks the last picked date, so
     * reopening the picker shows that date rather than the patient's stored birthday.
     */
    private int mYear,mMonth,mDay;
    private TextView txtSave,txtName,txtSex,txtBirthday;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_patient_detail, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtConfirm).setOnClickListener(this);
        findViewById(R.id.txtDelete).setOnClickListener(this);
        findViewById(R.id.layoutName).setOnClickListener(this);
        findViewById(R.id.layoutSex).setOnClickListener(this);
        findViewById(R.id.layoutBirthday).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("详情");
        txtSave = findViewById(R.id.txtConfirm);
        txtSave.setText("保存");
        txtSave.setVisibility(View.VISIBLE);
        txtName = findViewById(R.id.txtName);
        txtSex = findViewById(R.id.txtSex);
        txtBirthday = findViewById(R.id.txtBirthday);
        txtName.setOnClickListener(this);
        txtSex.setOnClickListener(this);
        txtBirthday.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The extra must be present, since its fields fill the three text views directly; sex 1
        // shows as female and every other value as male.
        PatientBean.Patient patient = (PatientBean.Patient) getIntent().getSerializableExtra("patient");
        txtName.setText(patient.name);
        txtSex.setText(patient.sex == 1 ? "女" : "男");
        txtBirthday.setText(patient.birthday);
    }

    private void editPatient() {
        // Stops before any request if a field is empty and shows a notice instead.
        if (TextUtils.isEmpty(txtName.getText()) || TextUtils.isEmpty(txtSex.getText()) || TextUtils.isEmpty(txtBirthday.getText())) {
            TXToastUtil.getInstatnce().showMessage("患者信息不能为空");
            return;
        }
        // The patient is read from the intent again only for its pid; the edited values come from
        // the views.
        PatientBean.Patient patient = (PatientBean.Patient) getIntent().getSerializableExtra("patient");
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("pid",patient.pid);
        params.put("name", txtName.getText().toString());
        // Sex is sent as "1" for the female label and "2" otherwise, the inverse of the display
        // mapping in initData for values 1 and 2.
        params.put("sex",txtSex.getText().toString().equals("女") ? "1" : "2");
        params.put("birthday",txtBirthday.getText().toString());
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_EDIT_PATIENT, params, "edit_patient");
        showLoading();
    }

    private void deletePatient() {
        PatientBean.Patient patient = (PatientBean.Patient) getIntent().getSerializableExtra("patient");
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("pid",patient.pid);
        // Deletion is sent as GET under the "delete_patient" tag.
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_DELETE_PATIENT, params, "delete_patient");
        showLoading();
    }

    /**
     * Both replies close the screen only on a success code; otherwise the server message is shown
     * and the screen stays open with its edits.
     */
    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "edit_patient":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    BaseBean bean = new Gson().fromJson(response.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        TXToastUtil.getInstatnce().showMessage("修改成功");
                        finish();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
            case "delete_patient":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                response = (JSONObject) event.response;
                if (response != null) {
                    BaseBean bean = new Gson().fromJson(response.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        TXToastUtil.getInstatnce().showMessage("删除成功");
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
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks come first, so a cancelled EditActivity leaves the name unchanged and data
        // is read only when both match.
        if (resultCode == RESULT_OK && requestCode == REQUEST_TAG_CHANGE_NICKNAME) {
            String nickname = data.getStringExtra("value");
            txtName.setText(nickname);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtDelete:
                deletePatient();
                break;
            case R.id.txtConfirm:
                editPatient();
                break;
            case R.id.layoutName:
            case R.id.txtName:
                Intent intent = new Intent(this, EditActivity.class);
                // Passes the current name as the starting value; the edited text comes back in the
                // "value" extra.
                intent.putExtra("type", "nickname");
                intent.putExtra("hint", "请输入");
                intent.putExtra("value", txtName.getText().toString());
                startActivityForResult(intent, REQUEST_TAG_CHANGE_NICKNAME);
                break;
            case R.id.layoutSex:
            case R.id.txtSex:
                // The picker's index which points straight into this array, so these labels must
                // match the ones initData shows and editPatient tests.
                final String [] sexs = {"女","男"};
                ListPickerDialog pickerDialog = new ListPickerDialog();
                pickerDialog.show(sexs, getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtSex.setText(sexs[which]);
                    }
                });
                break;
            case R.id.layoutBirthday:
            case R.id.txtBirthday:
                // Opens at mYear, mMonth and mDay, with a zero-based month as Calendar uses.
                new DatePickerDialog(PatientDetailActivity.this, mDateListener, mYear, mMonth, mDay).show();
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // monthOfYear is zero-based, hence the +1; the parts are not zero-padded, so year
            // 2020, month 0, day 5 gives "2020-1-5".
            txtBirthday.setText(new StringBuffer().append(mYear).append("-").append((mMonth + 1)).append("-").append(mDay));
        }
    };
}
