/*
 * Collects a six-character payment password twice and submits it together with an SMS code. A
 * three-value step field drives the flow. afterTextChanged moves from first entry to confirmation
 * once six characters are typed, and on to the store step once the confirmation matches. onClick
 * validates or submits according to the same step. The password is XXTEA-encrypted and
 * Base64-encoded before the tagged request, whose response is handled in onRecvNetworkResponse.
 * setVcode must be called before submission, since the SMS code comes only from there.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.android.utils.TXXXTEA;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class ConfirmPayPwdFragment extends AbsFragment implements TextWatcher{

    private static final int STEP_INPUT_PWD = 0;
    private static final int STEP_RETRY_PWD = 1;
    private static final int STEP_STORE_PWD = 2;

    /**
     * Current step of the entry flow. Both afterTextChanged and onClick change it and read it to
     * decide what the input means.
     */
    private int currentStep = STEP_INPUT_PWD;

    private TextView txtTitle;
    private TextView txtTip;
    private TextView txtOk;
    private EditText edtPassword;

    /**
     * First six-character entry, kept to compare against the confirmation entry.
     */
    private String oldPassword;

    /**
     * SMS code passed in through setVcode and sent as the code parameter.
     */
    private String vCode;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_confirm_pay_pwd, null);
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.imgBack).setOnClickListener(this);
        view.findViewById(R.id.txtOk).setOnClickListener(this);

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText("输入支付密码");

        txtTip = (TextView) view.findViewById(R.id.txtTip);
        txtOk = (TextView) view.findViewById(R.id.txtOk);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        edtPassword.addTextChangedListener(this);
    }

    public ConfirmPayPwdFragment setVcode(String vcode) {
        vCode = vcode;
        return this;
    }

    @Override
    public void initData() {
    }

    private void editPaypwd() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("phone", TXShareFileUtil.getInstance().getString("phone", ""));
        params.put("code", this.vCode);
        // The typed password's bytes, in the platform default charset, are encrypted with the
        // XXTEA key bytes. The result is Base64-encoded with NO_WRAP, so the parameter carries no
        // line breaks.
        params.put("pay_password", Base64.encodeToString(TXXXTEA.encrypt(edtPassword.getText().toString().getBytes(), InterfaceManager.XXTEA_KEY.getBytes()), Base64.NO_WRAP));
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_EDIT_PAYPWD, params, "edit_pay_pwd");
        ((AbsActivity)getActivity()).showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "edit_pay_pwd":
                ((AbsActivity)getActivity()).hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jsonPayPwd = (JSONObject) event.response;
                if (jsonPayPwd != null) {
                    BaseBean response = new Gson().fromJson(jsonPayPwd.toString(), BaseBean.class);
                    if (response.code == BaseBean.CODE_OK) {
                        // An OK code only means the call was handled; data.result decides whether
                        // the password was set. Only a true result stores the is_pay_pwd_set flag,
                        // and either way the activity finishes.
                        if (jsonPayPwd.optJSONObject("data").optBoolean("result", false)) {
                            TXToastUtil.getInstatnce().showMessage("设置成功");
                            TXShareFileUtil.getInstance().putBoolean("is_pay_pwd_set", true);
                        } else {
                            TXToastUtil.getInstatnce().showMessage("设置失败");
                        }
                        getActivity().finish();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(response.msg);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                // From the confirmation or store step, back returns to first entry with a cleared
                // field. Only from first entry does it leave the screen.
                if (currentStep != STEP_INPUT_PWD) {
                    currentStep = STEP_INPUT_PWD;
                    txtTip.setText("输入支付密码");
                    edtPassword.setText("");
                    txtOk.setText("下一步");
                } else {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.txtOk:
                switch (currentStep) {
                    case STEP_INPUT_PWD:
                        // Only the length is checked here. Once exactly six characters are typed,
                        // the text watcher has already moved on to confirmation, so a click in
                        // this step mostly just reports a short entry.
                        if (edtPassword.getText().toString().length() != 6) {
                            TXToastUtil.getInstatnce().showMessage("密码必须是6位数字");
                            return;
                        }
                        break;
                    case STEP_RETRY_PWD:
                        if (edtPassword.getText().toString().length() != 6) {
                            TXToastUtil.getInstatnce().showMessage("密码必须是6位数字");
                            return;
                        }
                        // A mismatched confirmation restarts from first entry. The step is set
                        // before the field is cleared because the cleared text re-enters
                        // afterTextChanged with length 0, which then matches no branch.
                        if (!edtPassword.getText().toString().equals(oldPassword)) {
                            TXToastUtil.getInstatnce().showMessage("两次输入不一致，请重新输入");
                            currentStep = STEP_INPUT_PWD;
                            txtTip.setText("输入支付密码");
                            edtPassword.setText("");
                            txtOk.setText("下一步");
                            return;
                        }
                        break;
                    case STEP_STORE_PWD:
                        // This step is reachable only after the confirmation matched, because only
                        // afterTextChanged sets it.
                        editPaypwd();
                        break;
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing 123456 stores it as oldPassword, switches to confirmation and clears the
        // field. The clearing calls this method again with an empty string, which does nothing
        // because the step is now confirmation and the length is 0.
        if (currentStep == STEP_INPUT_PWD && s.length() == 6) {
            currentStep = STEP_RETRY_PWD;
            oldPassword = s.toString();
            txtTip.setText("再次输入支付密码");
            edtPassword.setText("");
            txtOk.setText("确认");
        } else if (currentStep == STEP_RETRY_PWD && s.length() == 6) {
            if (s.toString().equals(oldPassword)) {
                currentStep = STEP_STORE_PWD;
            }
        } else if (currentStep == STEP_STORE_PWD && !s.toString().equals(oldPassword)) {
            currentStep = STEP_RETRY_PWD;
        }
    }
}
