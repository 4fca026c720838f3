/*
 * Shows the account screen: avatar, nickname, registration date, balance and an unread-message
 * badge, plus entries that open other screens. A stored non-empty "phone" value in TXShareFileUtil
 * counts as logged in, and every request, view state and click check depends on it. initData sends
 * a user-info request tagged "get_user_info". A successful reply is written field by field into
 * TXShareFileUtil, and then updateView reads those keys back to fill the views and sends the
 * pay-password check. An "update_msg_count" native event refreshes only the badge from the stored
 * count.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.event.TXNativeEvent;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXTimeUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

/**
 * 我的界面
 */
public class MineFragment extends AbsFragment {

    private TextView txtCount;

    private ImageView imgAvatar;

    private TextView txtRemark;

    private TextView txtDate;

    private TextView txtSurplus;

    /**
     * The default avatar is shown while loading, on failure and for an empty URI, so a logged-out
     * user with an empty "head" value sees it. RGB_565 uses 2 bytes per pixel instead of 4, at the
     * cost of alpha.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar)
            .showImageOnLoading(R.drawable.default_avatar)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    @Override
    public View createView(LayoutInflater inflater) {
        // With a null parent, the layout params on the XML root are not applied.
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void initView(View view) {
        // Every clickable view, including the avatar at the end, uses this fragment as its
        // listener, and onClick routes by view id.
        view.findViewById(R.id.imgSetting).setOnClickListener(this);
        view.findViewById(R.id.imgMsg).setOnClickListener(this);
        view.findViewById(R.id.txtReview).setOnClickListener(this);
        view.findViewById(R.id.txtBank).setOnClickListener(this);
        view.findViewById(R.id.txtPatient).setOnClickListener(this);
        view.findViewById(R.id.txtAppraise).setOnClickListener(this);
        view.findViewById(R.id.txtAttention).setOnClickListener(this);
        view.findViewById(R.id.txtOrder).setOnClickListener(this);
        view.findViewById(R.id.txtRemark).setOnClickListener(this);
        view.findViewById(R.id.txtDate).setOnClickListener(this);
        view.findViewById(R.id.txtCount).setOnClickListener(this);
        view.findViewById(R.id.txtPhone).setOnClickListener(this);
        txtCount = (TextView) view.findViewById(R.id.txtCount);
        imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        imgAvatar.setOnClickListener(this);
        txtRemark = (TextView) view.findViewById(R.id.txtRemark);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtSurplus = (TextView) view.findViewById(R.id.txtSurplus);
    }

    @Override
    public void initData() {
        requestUserInfo();
    }

    /**
     * 获取用户个人信息
     */
    private void requestUserInfo() {
        // With no stored phone, nothing is sent and the views keep what updateView last set. The
        // tag is the only thing that routes the reply to the right case in onRecvNetworkResponse.
        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
            RequestParams params = new RequestParams();
            params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
            InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_GET_USREINFO, params, "get_user_info");
        }
    }

    /**
     * 是否设置支付密码
     */
    private void checkPaypwd() {
        // Same login gate and token as the user-info request. It is sent from updateView, so it
        // follows every successful user-info reply.
        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
            RequestParams params = new RequestParams();
            params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
            InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_CHECK_PAYPWD, params, "check_pay_pwd");
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        // Tags other than these two are ignored.
        switch (event.requestTag) {
            case "get_user_info":
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    // BaseBean is parsed only to read the result code. The fields are then read
                    // from the raw JSON. If the code is not OK or "data" is missing, nothing is
                    // stored and updateView is not called.
                    BaseBean bean = new Gson().fromJson(response.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if (jsonObject != null) {
                            // optString gives "" for a missing key, so a reply without "phone"
                            // makes the next updateView show the logged-out state.
                            TXShareFileUtil.getInstance().putString("token", jsonObject.optString("token"));
                            TXShareFileUtil.getInstance().putString("head", jsonObject.optString("head"));
                            TXShareFileUtil.getInstance().putString("nickname", jsonObject.optString("nickname"));
                            TXShareFileUtil.getInstance().putString("phone", jsonObject.optString("phone"));
                            // Stored in seconds. updateView multiplies it by 1000, so 1500 becomes
                            // 1500000 ms before formatting.
                            TXShareFileUtil.getInstance().putLong("createtime", jsonObject.optLong("createtime"));
                            // The server field "messageNum" is stored under "unread_msg_num",
                            // which is the key the badge code reads.
                            TXShareFileUtil.getInstance().putInt("unread_msg_num", jsonObject.optInt("messageNum"));
                            TXShareFileUtil.getInstance().putInt("sex", jsonObject.optInt("sex"));
                            TXShareFileUtil.getInstance().putInt("login_status", jsonObject.optInt("login_status"));
                            TXShareFileUtil.getInstance().putString("total_money", jsonObject.optString("total_money"));
                            TXShareFileUtil.getInstance().putString("surplus_money", jsonObject.optString("surplus_money"));
                            updateView();
                        }
                    }
                }
                break;
            case "check_pay_pwd":
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject result = (JSONObject) event.response;
                if (result != null) {
                    BaseBean bean = new Gson().fromJson(result.toString(), BaseBean.class);

                    if (bean.code == BaseBean.CODE_OK) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        if (jsonObject != null) {
                            // If "result" is missing or not a boolean, false is stored. Nothing in
                            // this class reads the flag back.
                            TXShareFileUtil.getInstance().putBoolean("is_pay_pwd_set", jsonObject.optBoolean("result", false));
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // The badge is hidden at zero, but its text is set either way.
        if (event.eventType.equals("update_msg_count")) {
            if (TXShareFileUtil.getInstance().getInt("unread_msg_num", 0) == 0) {
                txtCount.setVisibility(View.GONE);
            } else {
                txtCount.setVisibility(View.VISIBLE);
            }
            txtCount.setText(String.valueOf(TXShareFileUtil.getInstance().getInt("unread_msg_num", 0)));
        }
    }

    @Override
    public void updateView() {
        // Runs on every view update and sends a request only when a phone is stored.
        checkPaypwd();
        String avatarUrl = TXShareFileUtil.getInstance().getString("head", "");
        Logger.o(new Exception(), "avatarUrl : " + avatarUrl);
        // Loads before the login check, so the logged-out state also gets the default avatar
        // through the options above.
        ImageLoader.getInstance().displayImage(avatarUrl, imgAvatar, options);
        // Logged-out state: placeholder texts, the balance cleared and the badge hidden.
        if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
            txtRemark.setText("未登录");
            txtDate.setText("请点击登录");
            txtSurplus.setText("");
            txtCount.setVisibility(View.GONE);
        } else {
            txtCount.setVisibility(View.VISIBLE);
            txtRemark.setText(TXShareFileUtil.getInstance().getString("nickname", ""));
            // A missing createtime defaults to 0, which is still multiplied and formatted.
            txtDate.setText("注册时间：" + TXTimeUtil.convert2StringYMD(TXShareFileUtil.getInstance().getLong("createtime", 0) * 1000));
            // The stored balance string is shown after a yen sign. An empty value leaves just the
            // sign.
            txtSurplus.setText("￥" + TXShareFileUtil.getInstance().getString("surplus_money", ""));
            // This overrides the visibility set just above: a count of 3 shows "3" and a count of
            // 0 hides the badge.
            if (TXShareFileUtil.getInstance().getInt("unread_msg_num", 0) == 0) {
                txtCount.setVisibility(View.GONE);
            } else {
                txtCount.setVisibility(View.VISIBLE);
            }
            txtCount.setText(String.valueOf(TXShareFileUtil.getInstance().getInt("unread_msg_num", 0)));
        }
    }

    @Override
    public void onClick(View v) {
        // Any click while logged out opens login instead, which is why the remark and date texts
        // act as the login prompt.
        if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
            // 未登录
            startActivity(new Intent(getContext(), LoginActivity.class));
            return;
        }
        // Ids without a case here, the remark and date texts, do nothing once logged in.
        switch (v.getId()) {
            case R.id.imgAvatar:
                startActivity(new Intent(getContext(), UserInfoActivity.class));
                break;
            case R.id.imgMsg:
            // The message icon and the badge both open the message screen.
            case R.id.txtCount:
                startActivity(new Intent(getContext(), MessageActivity.class));
                break;
            case R.id.imgSetting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.txtAppraise:
                startActivity(new Intent(getContext(), AppraiseActivity.class));
                break;
            case R.id.txtAttention:
                startActivity(new Intent(getContext(), AttentionActivity.class));
                break;
            case R.id.txtBank:
                startActivity(new Intent(getContext(), CardActivity.class));
                break;
            case R.id.txtOrder:
                startActivity(new Intent(getContext(), MyOrderActivity.class));
                break;
            case R.id.txtPatient:
                startActivity(new Intent(getContext(), PatientManagerActivity.class));
                break;
            case R.id.txtPhone:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:"
                                + "400-0000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.txtReview:
                startActivity(new Intent(getContext(), BalanceActivity.class));
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, so no message is handled here.
        return false;
    }
}
