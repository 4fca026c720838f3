/*
 * Pays one consultation order. initData reads the "orderid" extra and then either shows the
 * details the caller passed in or fetches the order detail. Tapping pay posts the order id to the
 * payment endpoint; on a success code the reply's "data" object is copied into a PayReq and sent
 * through the WeChat SDK, and txtStatus reports the outcome. Both requests share the
 * onRecvNetworkResponse callback and are told apart by their tags "order_detail" and
 * "goto_payment". orderId is the state they share, so it is set in initData before either request
 * can be sent.
 */
package com.mireno.docotor.ui;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.OderDetailBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

/**
 * 支付订单。From the ask form the order's name, price and doctor come as extras; from the order
 * detail only "orderid" comes, and the order is loaded. Paying asks the backend for WeChat Pay
 * parameters and hands them to the WeChat SDK. When WeChat refuses the request (for example when
 * it is not installed) the screen says so and the order stays unpaid.
 */
public class PaymentActivity extends AbsActivity {

    private TextView txtOrderName, txtDocotorName, txtOrderPrice, txtOrderMoney, txtStatus;

    /**
     * Set once in initData from the "orderid" extra; it is null when the caller leaves that extra
     * out, and both requests send it as is.
     */
    private String orderId;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_payment, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("支付");
        txtOrderName = (TextView) findViewById(R.id.txtOrderName);
        txtDocotorName = (TextView) findViewById(R.id.txtDocotorName);
        txtOrderPrice = (TextView) findViewById(R.id.txtOrderPrice);
        txtOrderMoney = (TextView) findViewById(R.id.txtOrderMoney);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        findViewById(R.id.txtPay).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderid");
        txtStatus.setText("待付款");
        // The presence of "orderName" picks the path: when it is there, the other three display
        // extras are read directly. docotorName is read as a CharSequence, so a styled text keeps
        // its spans.
        if (getIntent().hasExtra("orderName")) {
            txtOrderName.setText(getIntent().getStringExtra("orderName"));
            txtDocotorName.setText(getIntent().getCharSequenceExtra("docotorName"));
            txtOrderPrice.setText(getIntent().getStringExtra("orderPrice"));
            txtOrderMoney.setText("￥" + getIntent().getStringExtra("orderMoney"));
        } else {
            orderDetail();
        }
    }

    private void orderDetail() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("orderid", orderId);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_ORDER_DETIAL, params, "order_detail");
        showLoading();
    }

    /**
     * Only the token and the order id are sent, not the amount, so the price shown on screen plays
     * no part in this request.
     */
    private void gotoPayment() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("orderid", orderId);
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_GOTO_PAYMENT, params, "goto_payment");
        showLoading();
    }

    /**
     * Hands the pay parameters to WeChat. sendReq is false when WeChat cannot take the request;
     * the order then stays unpaid. A request WeChat accepts reports back to a wxapi
     * WXPayEntryActivity, which this app does not have.
     */
    private void payByWeixin(JSONObject data) {
        PayReq req = new PayReq();
        // optString returns an empty string for a missing key, so an incomplete data object still
        // builds a PayReq, with empty fields, instead of throwing.
        req.appId = data.optString("appid");
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        req.packageValue = data.optString("package");
        req.sign = data.optString("sign");

        // The SDK object is created and registered with the app id taken from this reply, so the
        // id comes from the server on each payment rather than from a constant.
        IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId);
        api.registerApp(req.appId);
        // sendReq only reports whether the request was handed over to WeChat, not whether the
        // payment went through, so the true branch asks the user to finish in WeChat and does not
        // mark the order paid.
        boolean sent = api.sendReq(req);
        Logger.o(new Exception(), "sendReq : " + sent);
        if (sent) {
            txtStatus.setText("请在微信中完成支付");
        } else {
            txtStatus.setText("支付未完成");
            TXToastUtil.getInstatnce().showMessage("支付未完成");
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "order_detail":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    OderDetailBean bean = new Gson().fromJson(response.toString(), OderDetailBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        // A type of 2 is shown as a phone consultation; any other value is shown
                        // as a picture-and-text consultation.
                        txtOrderName.setText(bean.data.type == 2 ? "电话问诊" : "图文问诊");
                        txtDocotorName.setText(bean.data.doctor_name);
                        // The order detail has no package text, so that row is hidden.
                        findViewById(R.id.layoutOrderPrice).setVisibility(View.GONE);
                        txtOrderMoney.setText("￥" + bean.data.price);
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
            case "goto_payment":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                // This is the variable declared in the "order_detail" case; all switch cases share
                // one scope, so it is reassigned here rather than declared again.
                response = (JSONObject) event.response;
                if (response != null) {
                    BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
                    if (baseBean.code == BaseBean.CODE_OK) {
                        // optJSONObject gives null when "data" is missing or is not an object, and
                        // payByWeixin reads from it without a check, so a success reply must carry
                        // a data object.
                        payByWeixin(response.optJSONObject("data"));
                    } else {
                        TXToastUtil.getInstatnce().showMessage(baseBean.msg);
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
                finish();
                break;
            case R.id.txtPay:
                gotoPayment();
                break;
        }
    }
}
