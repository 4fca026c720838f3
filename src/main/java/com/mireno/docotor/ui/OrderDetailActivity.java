/*
 * Shows one order's details, fetched by the "orderid" string extra of the launching intent, and
 * lets the user cancel it, pay for it or open its consultation. initData sends the detail request,
 * and the reply arrives later in onRecvNetworkResponse. That method routes replies by request tag,
 * fills the views and keeps the parsed result in bean. The cancel button posts a cancel request
 * whose reply is handled under its own tag. Both requests send the saved "token" preference, and
 * each shows a loading indicator that the matching reply branch hides.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.OderDetailBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class OrderDetailActivity extends AbsActivity {

    private ImageView imgAvatar;
    private TextView txtName, txtPosition, txtType, txtPrice;
    private TextView txtStatus;
    /**
     * Avatar display options: the default doctor avatar stands in while loading, for an empty URI
     * and on failure; the image is cached on disk, scaled exactly to the view and decoded as
     * RGB_565, two bytes per pixel instead of four.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_docotor_avatar)
            .showImageOnFail(R.drawable.default_docotor_avatar)
            .showImageOnLoading(R.drawable.default_docotor_avatar).resetViewBeforeLoading(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_order_detail, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("详情");
        txtStatus = findViewById(R.id.txtStatus);
        imgAvatar = findViewById(R.id.imgAvatar);
        txtName = findViewById(R.id.txtName);
        txtPosition = findViewById(R.id.txtPosition);
        txtType = findViewById(R.id.txtType);
        txtPrice = findViewById(R.id.txtPrice);
        txtOrderNo = findViewById(R.id.txtOrderNo);
        txtPayType = findViewById(R.id.txtPayType);
        txtOrderMoney = findViewById(R.id.txtOrderMoney);
        txtCreateTime = findViewById(R.id.txtCreateTime);
        txtPaymentTime = findViewById(R.id.txtPaymentTime);
        txtCancelOrder = findViewById(R.id.txtCancelOrder);
        txtReviewDetail = findViewById(R.id.txtReviewDetail);
        txtGoPay = findViewById(R.id.txtGoPay);
        txtCancelOrder.setOnClickListener(this);
        txtReviewDetail.setOnClickListener(this);
        txtGoPay.setOnClickListener(this);
        layoutPayment = findViewById(R.id.layoutPayment);
    }

    @Override
    protected void initData() {
        orderDetail();
    }

    /**
     * Issues the detail GET request; the reply is picked out by the "order_detail" tag, so this
     * tag and the case label in onRecvNetworkResponse must stay equal.
     */
    private void orderDetail() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("orderid", getIntent().getStringExtra("orderid"));
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_ORDER_DETIAL, params, "order_detail");
        showLoading();
    }

    /**
     * Sends the same token and order id as the detail request, but as POST under the
     * "cancel_order" tag; the outcome is known only when that tag's branch runs.
     */
    private void cancelOrder() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("orderid", getIntent().getStringExtra("orderid"));
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_CANCEL_ORDER, params, "cancel_order");
        showLoading();
    }

    /**
     * Last parsed detail reply; it stays null until the first detail response arrives, which
     * onClick checks before opening the consultation.
     */
    private OderDetailBean bean;
    private TextView txtOrderNo, txtPayType, txtOrderMoney, txtCreateTime, txtPaymentTime;
    private TextView txtCancelOrder, txtReviewDetail, txtGoPay;
    private View layoutPayment;

    /**
     * Handles both replies by the tag set when each request was made; a null response body only
     * hides the loading indicator and leaves the screen as it was.
     */
    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "order_detail":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    // Parses the JSON object's text through Gson into the detail model; its code
                    // then decides between filling the views and showing the server message.
                    bean = new Gson().fromJson(response.toString(), OderDetailBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        // Status drives which action views show: every listed case except 0
                        // reveals the payment section and the review link and hides cancel and
                        // pay. Status 0 only hides the review link, so cancel and pay keep their
                        // layout visibility. Any other value leaves these views and the status
                        // text untouched.
                        switch (bean.data.status) {
                            case -1:
                                txtStatus.setText("已取消");
                                layoutPayment.setVisibility(View.VISIBLE);
                                txtCancelOrder.setVisibility(View.GONE);
                                txtGoPay.setVisibility(View.GONE);
                                txtReviewDetail.setVisibility(View.VISIBLE);
                                break;
                            case 0://待付款
                                txtStatus.setText("待付款");
                                txtReviewDetail.setVisibility(View.GONE);
                                break;
                            case 1://已支付
                                txtStatus.setText("已支付");
                                layoutPayment.setVisibility(View.VISIBLE);
                                txtCancelOrder.setVisibility(View.GONE);
                                txtGoPay.setVisibility(View.GONE);
                                txtReviewDetail.setVisibility(View.VISIBLE);
                                break;
                            case 2://已过期
                                txtStatus.setText("已过期");
                                layoutPayment.setVisibility(View.VISIBLE);
                                txtCancelOrder.setVisibility(View.GONE);
                                txtGoPay.setVisibility(View.GONE);
                                txtReviewDetail.setVisibility(View.VISIBLE);
                                break;
                            case 3://已完成咨询
                                txtStatus.setText("已完成");
                                layoutPayment.setVisibility(View.VISIBLE);
                                txtCancelOrder.setVisibility(View.GONE);
                                txtGoPay.setVisibility(View.GONE);
                                txtReviewDetail.setVisibility(View.VISIBLE);
                                break;
                        }
                        // Loads the doctor avatar asynchronously with the options above, so an
                        // empty head URL or a failed load shows the default avatar.
                        ImageLoader.getInstance().displayImage(bean.data.head, imgAvatar, options);
                        txtName.setText(bean.data.doctor_name);
                        txtPosition.setText(bean.data.department + " " + bean.data.position);
                        txtPrice.setText("￥" + bean.data.price);
                        // Consult type 1 is text-and-image and 2 is phone; any other value leaves
                        // txtType with its previous text.
                        switch (bean.data.type) {
                            case 1:
                                txtType.setText("图文咨询");
                                break;
                            case 2:
                                txtType.setText("电话咨询");
                                break;
                        }
                        txtOrderNo.setText(bean.data.order_no);
                        // Each comparison puts the constant first, so a null payfrom falls through
                        // to the generic online-payment label.
                        if ("balance".equals(bean.data.payfrom)) {
                            txtPayType.setText("余额");
                        } else if ("weixin".equals(bean.data.payfrom)) {
                            txtPayType.setText("微信");
                        } else if ("alipay".equals(bean.data.payfrom)) {
                            txtPayType.setText("支付宝");
                        } else {
                            txtPayType.setText("线上支付");
                        }
                        // The order amount reuses price, the same value already shown in txtPrice.
                        txtOrderMoney.setText("￥" + bean.data.price);
                        // Both times are formatted with this pattern in the device's default time
                        // zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Times arrive as epoch seconds; multiplying by the long 1000L keeps the
                        // product from overflowing int, e.g. 1500000000 seconds becomes
                        // 1500000000000 ms, where int arithmetic would wrap.
                        txtCreateTime.setText(format.format(new Date(bean.data.createtime * 1000L)));
                        txtPaymentTime.setText(format.format(new Date(bean.data.paytime * 1000L)));
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
            case "cancel_order":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                // Reuses the response variable declared in the order_detail case, since all cases
                // of one switch share a single scope.
                response = (JSONObject) event.response;
                if (response != null) {
                    BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
                    if (baseBean.code == BaseBean.CODE_OK) {
                        // A success code alone does not close the screen: the data object's result
                        // must also be 1. Any other result shows a failure message and keeps the
                        // order on screen.
                        JSONObject dataJson = response.optJSONObject("data");
                        int result = dataJson.optInt("result");
                        if (result == 1) {
                            TXToastUtil.getInstatnce().showMessage("取消成功");
                            finish();
                        } else {
                            TXToastUtil.getInstatnce().showMessage("取消失败");
                        }
                    } else {
                        TXToastUtil.getInstatnce().showMessage(baseBean.msg);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, leaving every handler message unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtCancelOrder:
                cancelOrder();
                break;
            case R.id.txtGoPay:
                // Hands the same order id to the payment screen and then closes this one, so back
                // navigation from payment skips this detail screen.
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra("orderid", getIntent().getStringExtra("orderid"));
                startActivity(intent);
                finish();
                break;
            case R.id.txtReviewDetail:
                // Does nothing until a detail reply has been parsed, since oiid comes only from
                // bean.
                if (bean != null) {
                    intent = new Intent(this, ConsultDetailActivity.class);
                    intent.putExtra("oiid", bean.data.oiid);
                    startActivity(intent);
                }
                break;
        }
    }
}
