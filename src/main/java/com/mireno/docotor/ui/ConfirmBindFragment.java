/*
 * Confirms binding a bank card through an image captcha, an SMS code and a final add-card request.
 * When the view is set up, the stored phone number is shown read-only and a session id is fetched.
 * The session response then loads the captcha image keyed by that id. Every request goes out
 * through InterfaceManager with a string tag, and onRecvNetworkResponse dispatches on that tag. A
 * successful SMS request starts a countdown driven by handler messages into handleMessage.
 * setCardInfo must be called before the user confirms, because the card fields are only set there.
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

public class ConfirmBindFragment extends AbsFragment {

    private ImageView imgCode;
    private TextView txtVerCode;
    private EditText edtPhone;
    private EditText edtVerCode;
    private EditText edtImgCode;

    /**
     * Session id from the session request. It keys both the captcha image URL and the SMS-code
     * request, and stays null until that response arrives with the OK code.
     */
    private String sessionId;

    /**
     * Card details sent with the add-card request. They are set only through setCardInfo; if it
     * was never called they go out as null.
     */
    private String cardOwner;
    private String cardNum;
    private String cardBank;

    private static final int MSG_GET_VCODE_TIMEOUT = 1;
    /**
     * Remaining countdown steps before the SMS button is re-enabled. It is set to 60 on a
     * successful SMS request and lowered by one per handled message.
     */
    private int timeout;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_confirm_bind, null);
    }

    @Override
    public void initView(View view) {
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText("确认绑定");

        view.findViewById(R.id.imgBack).setOnClickListener(this);
        view.findViewById(R.id.txtRefresh).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.txtRefresh).setOnClickListener(this);
        view.findViewById(R.id.txtOk).setOnClickListener(this);
        view.findViewById(R.id.imgCode).setOnClickListener(this);
        view.findViewById(R.id.txtVerCode).setOnClickListener(this);

        imgCode = (ImageView) view.findViewById(R.id.imgCode);
        txtVerCode = (TextView) view.findViewById(R.id.txtVerCode);
        edtPhone = (EditText) view.findViewById(R.id.edtPhone);
        edtVerCode = (EditText) view.findViewById(R.id.edtVerCode);
        edtImgCode = (EditText) view.findViewById(R.id.edtImgCode);

        // The phone comes from shared preferences and is locked, so the SMS and add-card requests
        // use the stored number. If none is stored, the field is empty and neither request is
        // sent.
        edtPhone.setText(TXShareFileUtil.getInstance().getString("phone", ""));
        edtPhone.setEnabled(false);

        // The captcha cannot be shown until a session id exists, so it is requested as soon as the
        // views are bound.
        requestSessionId();
    }

    @Override
    public void initData() {

    }

    private void requestSessionId() {
        RequestParams params = new RequestParams();
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SESSION_ID, params, "session_id");
    }

    private void requestVerCode() {
        // If the captcha answer, phone or session id is missing, no toast is shown. A fresh
        // session id is requested instead, which also reloads the captcha image, and the user has
        // to tap again.
        if (TextUtils.isEmpty(edtImgCode.getText().toString())
                || TextUtils.isEmpty(edtPhone.getText().toString())
                || TextUtils.isEmpty(sessionId)) {
            requestSessionId();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("phone", edtPhone.getText().toString());
        // The login password is read from the host activity's intent, so that activity must be
        // started with a "password" extra.
        params.put("password", getActivity().getIntent().getStringExtra("password"));
        params.put("imgCode", edtImgCode.getText().toString());
        params.put("session_id", this.sessionId);
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_BIND_CARD_VCODE, params, "bind_card_vcode");
        ((AbsActivity) getActivity()).showLoading();
    }

    private void addBankCard() {
        // The captcha answer is checked here but not sent; only the SMS code goes along with the
        // card details.
        if (TextUtils.isEmpty(edtImgCode.getText().toString())
                || TextUtils.isEmpty(edtPhone.getText().toString())
                || TextUtils.isEmpty(edtVerCode.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("图片和短信验证码不能为空");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("name", this.cardOwner);
        params.put("cardnum", this.cardNum);
        params.put("bank_name", this.cardBank);
        params.put("phone", edtPhone.getText().toString());
        params.put("code", edtVerCode.getText().toString());
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_ADD_BAND_CARD, params, "add_bank_card");
        ((AbsActivity) getActivity()).showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "session_id":
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jsonSessionId = (JSONObject) event.response;
                if (jsonSessionId != null) {
                    BaseBean response = new Gson().fromJson(jsonSessionId.toString(), BaseBean.class);
                    if (response.code == BaseBean.CODE_OK) {
                        // The id sits under data.session_id. Appending it to the captcha URL
                        // fetches the image tied to this session.
                        sessionId = jsonSessionId.optJSONObject("data").optString("session_id");
                        ImageLoader.getInstance().displayImage(InterfaceManager.INTERFACE_IMG_CODE + sessionId, imgCode);
                    }
                }
                break;
            case "bind_card_vcode":
                ((AbsActivity) getActivity()).hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jsonVcode = (JSONObject) event.response;
                if (jsonVcode != null) {
                    BaseBean response = new Gson().fromJson(jsonVcode.toString(), BaseBean.class);
                    if (response.code == BaseBean.CODE_OK) {
                        // The first message is handled at once, so the label shows 59 immediately
                        // and then drops by one each second.
                        timeout = 60;
                        txtVerCode.setEnabled(false);
                        mHandler.sendEmptyMessage(MSG_GET_VCODE_TIMEOUT);
                        TXToastUtil.getInstatnce().showMessage("发送成功，请注意查收验证码");
                    } else {
                        TXToastUtil.getInstatnce().showMessage(response.msg);
                    }
                }
                break;
            case "add_bank_card":
                ((AbsActivity) getActivity()).hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jsonAdd = (JSONObject) event.response;
                if (jsonAdd != null) {
                    BaseBean response = new Gson().fromJson(jsonAdd.toString(), BaseBean.class);
                    if (response.code == BaseBean.CODE_OK) {
                        TXToastUtil.getInstatnce().showMessage("绑定成功");

                        // Success finishes the whole host activity, not just this fragment.
                        getActivity().finish();
                    } else {
                        TXToastUtil.getInstatnce().showMessage(response.msg);
                    }
                }
                break;
        }
    }

    /**
     * Setter that returns this so it can be chained when the fragment is created.
     */
    public ConfirmBindFragment setCardInfo(String cardOwner, String cardNum, String cardBank) {
        this.cardOwner = cardOwner;
        this.cardNum = cardNum;
        this.cardBank = cardBank;
        return this;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GET_VCODE_TIMEOUT:
                // Worked trace: 60 becomes 59 on the first message and the label reads 59秒后重试.
                // Each later message comes 1000 ms apart and lowers it by one. When it reaches 0,
                // the button is re-enabled and relabelled instead of scheduling another message,
                // so the wait is about 59 seconds.
                --timeout;
                if (timeout > 0) {
                    txtVerCode.setText(timeout + "秒后重试");
                    mHandler.sendEmptyMessageDelayed(MSG_GET_VCODE_TIMEOUT, 1000);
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
                getActivity().onBackPressed();
                break;
            case R.id.imgCode:
            case R.id.txtRefresh:
                // Tapping the captcha reloads the image for the current session id. Only when no
                // id exists yet is a new session requested.
                if (TextUtils.isEmpty(sessionId)) {
                    requestSessionId();
                } else {
                    ImageLoader.getInstance().displayImage(InterfaceManager.INTERFACE_IMG_CODE + sessionId, imgCode);
                }
                break;
            case R.id.txtVerCode:
                requestVerCode();
                break;
            case R.id.txtOk:
                addBankCard();
                break;
        }
    }
}
