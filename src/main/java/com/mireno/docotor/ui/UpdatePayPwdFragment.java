/*
 * First step of changing the payment password: the user proves control of the stored phone number
 * with an image captcha and an SMS code, then moves on to ConfirmPayPwdFragment with that code. On
 * view creation it fetches a session id; the reply to that request loads the captcha image for
 * that session. The session id, the typed captcha and the phone then go into the send-code
 * request. A successful send starts a 60-second countdown, which handleMessage drives by posting
 * itself again once a second. Network replies are routed by request tag in onRecvNetworkResponse.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class UpdatePayPwdFragment extends AbsFragment {

    /**
     * The what value of the countdown tick message handled in handleMessage.
     */
    private static final int MSG_GET_VCODE_TIMEOUT = 1;

    private ImageView imgCode;
    private TextView txtVerCode;
    private EditText edtPhone,edtVerCode,edtImgCode;

    /**
     * Set only by a successful session_id reply; it ties the captcha image to the send-code
     * request. While it is empty, captcha taps and send taps fetch a new session instead.
     */
    private String sessionId;
    // 验证码重发倒计时（秒）
    private int timeout;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_update_pay_pwd, null);
    }

    @Override
    public void initView(View view) {
        ((TextView)view.findViewById(R.id.txtTitle)).setText("修改支付密码");
        view.findViewById(R.id.imgBack).setOnClickListener(this);
        // The refresh label is hidden but still has a listener; in onClick it shares the
        // captcha-reload case with imgCode.
        view.findViewById(R.id.txtRefresh).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.txtRefresh).setOnClickListener(this);
        view.findViewById(R.id.txtNext).setOnClickListener(this);
        view.findViewById(R.id.imgCode).setOnClickListener(this);

        view.findViewById(R.id.txtVerCode).setOnClickListener(this);

        imgCode = (ImageView) view.findViewById(R.id.imgCode);
        txtVerCode = (TextView) view.findViewById(R.id.txtVerCode);
        edtPhone = (EditText) view.findViewById(R.id.edtPhone);
        edtVerCode = (EditText) view.findViewById(R.id.edtVerCode);
        edtImgCode = (EditText) view.findViewById(R.id.edtImgCode);
        // The phone number comes from stored preferences and the field is locked, so a code can
        // only go to the number saved earlier.
        edtPhone.setText(TXShareFileUtil.getInstance().getString("phone",""));
        edtPhone.setEnabled(false);
        // Starts the chain: a session id first, then the captcha image once its reply arrives.
        requestSessionId();
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_GET_VCODE_TIMEOUT) {
            // Pre-decrement: starting from 60, the first tick shows 59 and later ticks count down
            // to 1. When timeout reaches 0, no further message is posted and the button is enabled
            // again.
            if (--timeout > 0) {
                txtVerCode.setText(timeout+"秒后重试");
                mHandler.sendEmptyMessageDelayed(MSG_GET_VCODE_TIMEOUT, 1000);
            }else {
                txtVerCode.setEnabled(true);
                txtVerCode.setText("发送验证码");
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                getActivity().finish();
                break;
            case R.id.txtRefresh:
            case R.id.imgCode:
                // Without a session id there is no captcha to reload, so a new session is fetched
                // and its reply shows the image. With a session id, the image is loaded again for
                // the current session.
                if (TextUtils.isEmpty(sessionId)) {
                    requestSessionId();
                }else ImageLoader.getInstance().displayImage(InterfaceManager.INTERFACE_IMG_CODE+sessionId, imgCode);
                break;
            case R.id.txtVerCode:
                requestVerCode();
                break;
            case R.id.txtNext:
                // Only the phone and SMS code are checked for emptiness here. No request is made
                // at this step; the code is passed on to the next fragment.
                if (TextUtils.isEmpty(edtPhone.getText().toString()) || TextUtils.isEmpty(edtVerCode.getText().toString())) {
                    TXToastUtil.getInstatnce().showMessage("手机号和验证码不能为空");
                    return;
                }
                // add, not replace, puts ConfirmPayPwdFragment over this one in frtContainer, and
                // addToBackStack lets Back pop it and return here.
                getFragmentManager().beginTransaction().addToBackStack("UpdatePayPwd").
                        add(R.id.frtContainer, new ConfirmPayPwdFragment().setVcode(edtVerCode.getText().toString())).commit();
                break;
            default:
                break;
        }
    }

    private void requestSessionId() {
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SESSION_ID, new RequestParams(), "session_id");
    }

    /**
     * 获取验证码
     */
    private void requestVerCode() {
        // If the captcha text, the phone or the session id is missing, no code is sent and no
        // message is shown. A new session is fetched instead, which also reloads the captcha
        // image.
        if (TextUtils.isEmpty(edtImgCode.getText().toString()) || TextUtils.isEmpty(edtPhone.getText().toString()) || TextUtils.isEmpty(sessionId)) {
            requestSessionId();
            return;
        }
        //开始网络请求
        RequestParams params = new RequestParams();
        params.put("phone",edtPhone.getText().toString());
        params.put("imgCode", edtImgCode.getText().toString());
        params.put("session_id",sessionId);
        // The reply comes back under the tag "send_code", handled in onRecvNetworkResponse.
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SEND_CODE, params, "send_code");
        ((AbsActivity)getActivity()).showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "send_code":
                ((AbsActivity)getActivity()).hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jso = (JSONObject) event.response;
                if (jso != null) {
                    BaseBean bean = new Gson().fromJson(jso.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) { //成功
                        // The countdown starts at 60 seconds. txtVerCode is disabled and the first
                        // tick is sent at once, so the label changes immediately.
                        timeout = 60;
                        txtVerCode.setEnabled(false);
                        mHandler.sendEmptyMessage(MSG_GET_VCODE_TIMEOUT);
                        TXToastUtil.getInstatnce().showMessage("发送成功，请注意查收验证码");
                    }else TXToastUtil.getInstatnce().showMessage(bean.msg);
                }
                break;
            case "session_id":
                Logger.o(new Exception(), "event : " + event.response);
                // jso reuses the variable declared in the send_code case, because all cases share
                // the switch block's scope.
                jso = (JSONObject) event.response;
                if (jso != null) {
                    BaseBean bean = new Gson().fromJson(jso.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) { //成功
                        // The session id is read from the raw JSON at data.session_id rather than
                        // from the bean. This request showed no loading indicator, so none is
                        // hidden here.
                        sessionId = jso.optJSONObject("data").optString("session_id");
                        ImageLoader.getInstance().displayImage(InterfaceManager.INTERFACE_IMG_CODE+sessionId, imgCode);
                    }
                }
                break;
        }
    }
}
