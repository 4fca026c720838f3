/*
 * Shows one consultation, identified by the "oiid" intent extra, and keeps it current by polling
 * the server. updateView posts MSG_LOOP_UPDATE, and handleMessage then requests the detail and
 * re-posts itself every 5000 ms until onPause drops the pending message. Each reply tagged
 * "consult_detail" is parsed into bean and drawn in one of two ways. When data.type is 2 it shows
 * a single phone-consult answer; otherwise it shows a chat-style answer list, which scrolls to the
 * bottom when new answers arrive. onClick reads the same bean to decide whether to dial the doctor
 * or open the follow-up ask screen.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.AnwserListAdapter;
import com.mireno.docotor.adapter.ImageViewAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.ConsultDetailBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ConsultDetailActivity extends BaseActivity{

    /**
     * MSG_LOOP_UPDATE drives the 5-second polling loop. MSG_LAST_VISIBLE scrolls the page to its
     * bottom once new answers are in the list.
     */
    private static final int MSG_LOOP_UPDATE = 1;
    private static final int MSG_LAST_VISIBLE = 2;
    private AnwserListAdapter anwserAdapter;
    private GridView gvImage;
    private ImageViewAdapter adapter;
    private ImageView imgPatientAvatar, imgDocotorAvatar, imgPatient, imgDocotor;
    private TextView txtPatientAsk, txtAskTime, txtPrice, txtPatientDesc, txtPatientInfo, txtAsk, txtAnswer, txtComment,
            txtPhone, txtConsult, txtPatientName, txtDocotorName;
    /**
     * Holds the latest parsed reply and is replaced on every "consult_detail" response, even one
     * whose code is not OK. It stays null until the first reply, which is why onClick checks it
     * before reading data.type.
     */
    private ConsultDetailBean bean;
    private View vLine1, vLine2;
    private ScrollView layoutScroll;
    private LinearLayout layoutLinear;
    private ListView lvAnwser;

    /**
     * The same default avatar covers an empty URI, a failed load and the loading state. RGB_565
     * stores two bytes per pixel, half the memory of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_patieng_avatar)
            .showImageOnFail(R.drawable.default_patieng_avatar)
            .showImageOnLoading(R.drawable.default_patieng_avatar)
            .resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    @Override
    public void beforeSetContentView() {
        // Window features have to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        // Because the parent is null, the layout root is inflated without a parent's layout
        // params.
        return LayoutInflater.from(this).inflate(R.layout.activity_phone_consult, null);
    }

    @Override
    protected void initView() {
        // All three clickable views route to onClick, which switches on the view id.
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtConsult).setOnClickListener(this);
        findViewById(R.id.txtComment).setOnClickListener(this);
        ((TextView)findViewById(R.id.txtTitle)).setText("详情");

        imgPatientAvatar = (ImageView) findViewById(R.id.imgPatientAvatar);
        imgDocotorAvatar = (ImageView) findViewById(R.id.imgDocotorAvatar);
        txtPatientAsk = (TextView) findViewById(R.id.txtPatientAsk);
        txtAskTime = (TextView) findViewById(R.id.txtAskTime);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtPatientDesc = (TextView) findViewById(R.id.txtPatientDesc);
        txtPatientInfo = (TextView) findViewById(R.id.txtPatientInfo);
        txtAsk = (TextView) findViewById(R.id.txtAsk);
        txtAnswer = (TextView) findViewById(R.id.txtAnswer);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        vLine1 = findViewById(R.id.vLine1);
        vLine2 = findViewById(R.id.vLine2);
        txtConsult = (TextView) findViewById(R.id.txtConsult);
        txtComment = (TextView) findViewById(R.id.txtComment);
        imgPatient = (ImageView) findViewById(R.id.imgPatient);
        imgDocotor = (ImageView) findViewById(R.id.imgDocotor);
        txtPatientName = (TextView) findViewById(R.id.txtPatientName);
        txtDocotorName = (TextView) findViewById(R.id.txtDocotorName);

        gvImage = (GridView) findViewById(R.id.gvImage);
        layoutScroll = (ScrollView) findViewById(R.id.layoutScroll);
        layoutLinear = (LinearLayout) findViewById(R.id.layoutLinear);
        lvAnwser = (ListView) findViewById(R.id.lvAnwser);
        // Keeps the answer list from taking focus inside the ScrollView, so a data change does not
        // pull the scroll position toward the list.
        lvAnwser.setFocusable(false);
    }

    @Override
    protected void initData() {
        // The grid holds the pictures of a phone-consult answer, and the list holds chat-style
        // answers. Both start empty and are filled only from onRecvNetworkResponse.
        adapter = new ImageViewAdapter(this);
        gvImage.setAdapter(adapter);

        anwserAdapter = new AnwserListAdapter(this);
        lvAnwser.setAdapter(anwserAdapter);
    }

    @Override
    public void updateView() {
        super.updateView();
        // Sends the first poll at once; from then on handleMessage re-arms the loop itself.
        mMainHandler.sendEmptyMessage(MSG_LOOP_UPDATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the queued poll is removed, so a request that is already in flight can still
        // deliver a response after the pause.
        mMainHandler.removeMessages(MSG_LOOP_UPDATE);
    }

    private void requestConsultDetail(String oiid) {
        RequestParams params = new RequestParams();
        // The token is read from shared preferences, with an empty string if none is stored. The
        // "consult_detail" tag routes the reply back to onRecvNetworkResponse.
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("oiid", oiid);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_CONSULT_DETAIL, params, "consult_detail");
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "consult_detail":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject json = (JSONObject) event.response;
                if (json != null) {
                    bean = new Gson().fromJson(json.toString(), ConsultDetailBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        ImageLoader.getInstance().displayImage(bean.data.patient_head, imgPatientAvatar, options);
                        ImageLoader.getInstance().displayImage(bean.data.patient_head, imgPatient, options);
                        txtPrice.setText(bean.data.priceStr);
                        txtPatientAsk.setText("患者提问");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        // createtime is in seconds. The L suffix makes the product a long, so
                        // 1500000000 becomes 1500000000000 ms without int overflow. illness_time
                        // below is converted the same way.
                        String date = format.format(new Date(bean.data.createtime * 1000L));
                        txtAskTime.setText(date);
                        txtPatientDesc.setText((bean.data.is_allergy == 1 ? "有过敏史" : "无过敏史") + " 患病时间："
                                + format.format(new Date(bean.data.illness_time * 1000L)));
                        txtPatientInfo.setText("患者信息："+bean.data.patient_name+"　"+bean.data.age+"岁　"+bean.data.sex_name);
                        txtPatientName.setText(bean.data.patient_name);
                        txtDocotorName.setText(bean.data.doctor_name);

                        ImageLoader.getInstance().displayImage(bean.data.doctor_head, imgDocotorAvatar, options);
                        ImageLoader.getInstance().displayImage(bean.data.doctor_head, imgDocotor, options);

                        // Type 2 is the phone layout: it shows the phone number and only the first
                        // answer, and hides the consult button. If there are no answers, the
                        // answer views keep whatever text they already had.
                        if (bean.data.type == 2) {
                            txtPhone.setText("接听电话：" + bean.data.phone);
                            txtConsult.setVisibility(View.GONE);

                            if (bean.data.anwser != null && bean.data.anwser.size() > 0) {
                                txtAsk.setText(bean.data.anwser.get(0).title);
                                // The two full-width spaces indent the answer text like a
                                // paragraph.
                                txtAnswer.setText("　　" + bean.data.anwser.get(0).content);
                                adapter.updateData(bean.data.anwser.get(0).pics);
                            }
                        } else {
                            // The list is rebuilt only on first fill or when the answer count
                            // changes, so polling does not reset it every 5 s. A same-count reply
                            // leaves the shown answers as they are. Only a change after the first
                            // fill schedules the scroll. For example, 3 answers shown and 4
                            // received updates the list and scrolls 200 ms later.
                            if (anwserAdapter.getCount() > 0 && bean.data.anwser != null && anwserAdapter.getCount() != bean.data.anwser.size()) {
                                anwserAdapter.updateData(bean.data.anwser, bean.data.patient_head, bean.data.doctor_head);
                                // The 200 ms delay lets the new rows lay out before their heights
                                // are measured.
                                mMainHandler.sendEmptyMessageDelayed(MSG_LAST_VISIBLE, 200);
                            } else if (anwserAdapter.getCount() == 0) {
                                anwserAdapter.updateData(bean.data.anwser, bean.data.patient_head, bean.data.doctor_head);
                            }
                            // Chat consults hide the phone-specific views and turn txtConsult into
                            // a "continue consulting" button, which onClick routes to
                            // ConsultAskActivity.
                            vLine1.setVisibility(View.GONE);
                            txtAsk.setVisibility(View.GONE);
                            txtAnswer.setVisibility(View.GONE);
                            vLine2.setVisibility(View.GONE);
                            txtPhone.setVisibility(View.GONE);
                            txtConsult.setVisibility(View.VISIBLE);
                            txtConsult.setText("继续咨询");
                        }

                        // is_evaluate 1 means a comment already exists, so the comment button is
                        // hidden.
                        txtComment.setVisibility(bean.data.is_evaluate == 1 ? View.GONE : View.VISIBLE);
                        // The bottom bar is hidden when both buttons are gone, or when the "isMy"
                        // extra is 0. A missing extra defaults to 1, which keeps the bar. Nothing
                        // here shows the bar again once it is hidden.
                        if ((txtComment.getVisibility() == View.GONE && txtConsult.getVisibility() == View.GONE)
                                || getIntent().getIntExtra("isMy", 1) == 0) {
                            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
                        }
                    } else {
                        // On a non-OK code the server message is shown and the views keep their
                        // previous content.
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
        }
    }

    /**
     * Masks a name down to its first character plus "**", so "Wang" gives "W**". A null or empty
     * name gives just "**".
     */
    private String hideName(String name) {
        if (name != null && name.length() > 0) {
            return name.substring(0, 1) + "**";
        }
        return "**";
    }

    @Override
    public boolean handleMessage(Message msg) {
        Logger.o(new Exception(), "msg.what : " + msg.what);
        switch (msg.what) {
            case MSG_LOOP_UPDATE:
                // Clearing first leaves at most one pending poll, even if updateView posted
                // another one.
                mMainHandler.removeMessages(MSG_LOOP_UPDATE);
                requestConsultDetail(getIntent().getStringExtra("oiid"));
                // The next poll is scheduled whether or not this request succeeds.
                mMainHandler.sendEmptyMessageDelayed(MSG_LOOP_UPDATE, 5000);
                break;
            case MSG_LAST_VISIBLE:
                // Posting again queues the scroll behind work already waiting on the main thread,
                // such as pending layout, before the heights are read.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The offset is content height minus viewport height, so 1800 - 1200
                        // scrolls to 600, the very bottom. Content that fits gives an offset of 0
                        // or less, and no scroll happens.
                        int off = layoutLinear.getMeasuredHeight() - layoutScroll.getMeasuredHeight();
                        if (off > 0) {
                            layoutScroll.scrollTo(0, off);
                        }
                    }
                });
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtConsult:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // A null bean falls through to the ask screen.
                if (bean != null && bean.data.type == 2) {
                    Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.data.doctor_phone));
                    call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(call);
                } else {
                    Intent consult = new Intent(this, ConsultAskActivity.class);
                    consult.putExtra("oiid", getIntent().getStringExtra("oiid"));
                    startActivity(consult);
                }
                break;
            case R.id.txtComment:
                // The comment screen receives the same oiid this activity was opened with.
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("oiid", getIntent().getStringExtra("oiid"));
                startActivity(intent);
                break;
        }
    }

}
