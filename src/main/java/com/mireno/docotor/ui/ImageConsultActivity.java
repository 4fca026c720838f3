/*
 * Shows the details of one consultation. initData attaches the image grid and answer list
 * adapters, reads the "oiid" extra and sends a GET request tagged "consult_detail" with the stored
 * token. The reply arrives later in onRecvNetworkResponse, which matches that tag and parses the
 * JSON with Gson into ConsultDetailBean. On a success code it fills the header texts, loads both
 * avatars through ImageLoader, and passes the picture list and the answers to the two adapters.
 * Patient names go through hideName before they are shown. initData uses gvImage and lvAnwser, so
 * the views found in initView must already exist.
 */
package com.mireno.docotor.ui;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.mireno.docotor.adapter.AnwserListAdapter;
import com.mireno.docotor.adapter.ImageViewAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.ConsultDetailBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ImageConsultActivity extends AbsActivity {
    private ImageView imgPatientAvatar;
    private ImageView imgDocotorAvatar;
    private TextView txtPatientAsk;
    private TextView txtAskTime;
    private TextView txtPrice;
    private TextView txtPatientDesc;
    private TextView txtPatientInfo;
    private TextView txtAsk;
    private TextView txtAnswer;
    private TextView txtAnwserTime;
    private TextView txtDocotorResponse;
    private GridView gvImage;
    private ListView lvAnwser;

    private ImageViewAdapter adapter;
    private AnwserListAdapter anwserAdapter;
    /**
     * Both avatars share these options. The patient placeholder covers an empty URI, a failed load
     * and the loading phase. Images are cached on disk, scaled exactly to the view and decoded as
     * RGB_565, which uses two bytes per pixel instead of four for ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_patieng_avatar)
            .showImageOnFail(R.drawable.default_patieng_avatar)
            .showImageOnLoading(R.drawable.default_patieng_avatar)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    @Override
    public void beforeSetContentView() {
        // This must run before the content view is set, because Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_image_consult, null);
    }

    @Override
    protected void initView() {
        // The back arrow sends its clicks to onClick, which finishes the activity.
        findViewById(R.id.imgBack).setOnClickListener(this);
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
        txtDocotorResponse = (TextView) findViewById(R.id.txtDocotorResponse);
        gvImage = (GridView) findViewById(R.id.gvImage);
        lvAnwser = (ListView) findViewById(R.id.lvAnwser);
    }

    @Override
    protected void initData() {
        adapter = new ImageViewAdapter(this);
        gvImage.setAdapter(adapter);

        anwserAdapter = new AnwserListAdapter(this);
        lvAnwser.setAdapter(anwserAdapter);

        // The consultation id comes only from the launching intent, and it is passed on unchanged.
        String oiid = getIntent().getStringExtra("oiid");
        requestConsultDetail(oiid);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            finish();
        }
    }

    /**
     * The request does not block. Its result comes back through onRecvNetworkResponse under the
     * tag "consult_detail", and that handler hides the loading indicator shown here. When no one
     * is logged in, the stored token falls back to an empty string.
     */
    private void requestConsultDetail(String oiid) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("oiid", oiid);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_CONSULT_DETAIL, params, "consult_detail");
        showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "consult_detail":
                // The indicator is hidden before the null check, so it clears even when the reply
                // has no JSON body.
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jsonObject = (JSONObject) event.response;

                if (jsonObject != null) {
                    ConsultDetailBean detailBean = new Gson().fromJson(jsonObject.toString(), ConsultDetailBean.class);

                    if (detailBean.code == BaseBean.CODE_OK) {
                        ImageLoader.getInstance().displayImage(detailBean.data.patient_head, imgPatientAvatar, options);
                        txtPatientAsk.setText("患者" +hideName(detailBean.data.patient_name) + "的提问");

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // createtime is in seconds, and multiplying by 1000L gives the
                        // milliseconds that Date expects. The long literal keeps the product out
                        // of int range: 1500000000 * 1000 would overflow an int. Only the day is
                        // shown, in the device's default time zone.
                        txtAskTime.setText(sdf.format(new Date(detailBean.data.createtime * 1000L)));

                        // An is_allergy value of exactly 1 picks the first text, and any other
                        // value, 0 included, picks the second. The same formatter is reused for
                        // illness_time, which is also in seconds.
                        String allergy = (detailBean.data.is_allergy == 1?"有过敏史" : "无过敏史") + " 患病时间：" + sdf.format(new Date(detailBean.data.illness_time * 1000L));
                        txtPatientDesc.setText(allergy);
                        txtPatientInfo.setText("患者信息：" + hideName(detailBean.data.patient_name) + " " + detailBean.data.age + "岁 ");

                        txtAsk.setText(detailBean.data.title);
                        // The two full-width spaces indent the first line of the content like a
                        // paragraph.
                        txtAnswer.setText("　　" + detailBean.data.content);

                        ImageLoader.getInstance().displayImage(detailBean.data.doctor_head, imgDocotorAvatar, options);

                        adapter.updateData(detailBean.data.pics);

                        // Both avatar URLs go to the answer adapter along with the answers.
                        anwserAdapter.updateData(detailBean.data.anwser, detailBean.data.patient_head, detailBean.data.doctor_head);
                    } else {
                        // On a code that is not OK, only the server message is shown, and no view
                        // is updated.
                        TXToastUtil.getInstatnce().showMessage(detailBean.msg);
                    }
                }

                break;
        }
    }

    /**
     * Keeps the first UTF-16 character and appends two asterisks, so a three-character name
     * becomes its first character plus "**". A null or empty name becomes just "**".
     */
    private String hideName(String name) {
        return name != null && name.length() > 0 ? name.substring(0, 1) + "**" : "**";
    }
}
