/*
 * Shows one hospital: initData attaches the department adapter and then sends a GET for the
 * hospital whose id comes in the "hid" extra, along with the saved login token. The reply returns
 * through onRecvNetworkResponse under the tag "hospital_detail", and Gson parses it into a
 * HospitalDetailBean. On a success code the banner, name, grade and address are filled and the
 * category list goes to the adapter; any other code shows the server's msg. initView must run
 * before initData, because the reply handler writes to the views that initView looks up.
 */
package com.mireno.docotor.ui;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.mireno.docotor.adapter.HospitalDetailAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.HospitalDetailBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

/**
 * 医院详情：医院信息和科室分类。A department cell opens HospitalDepartActivity (done by
 * HospitalDetailAdapter).
 */
public class HospitalDetailActivity extends AbsActivity {

    private ImageView imgHospital;
    private TextView txtName, txtLevel, txtAddress;

    private ListView listView;
    private HospitalDetailAdapter adapter;

    /**
     * Options for the hospital banner: banner_default shows while loading, for an empty URL and on
     * failure. The view is reset before each load so an earlier picture is not shown meanwhile.
     * Images are cached on disk, scaled exactly to the view and decoded as RGB_565, which takes
     * two bytes per pixel instead of four.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.banner_default)
            .showImageOnFail(R.drawable.banner_default)
            .showImageOnLoading(R.drawable.banner_default).resetViewBeforeLoading(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_hospital_detail, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("医院详情");

        imgHospital = (ImageView) findViewById(R.id.imgHospital);
        txtName = (TextView) findViewById(R.id.txtName);
        txtLevel = (TextView) findViewById(R.id.txtLevel);
        txtAddress = (TextView) findViewById(R.id.txtAddress);

        listView = (ListView) findViewById(R.id.lvDepart);
    }

    @Override
    protected void initData() {
        adapter = new HospitalDetailAdapter(this);
        listView.setAdapter(adapter);

        hospitalDetail();
    }

    /**
     * The token falls back to an empty string when none is saved, and getStringExtra gives null
     * when "hid" is missing. The loading indicator shown here is hidden only when a
     * "hospital_detail" reply arrives.
     */
    private void hospitalDetail() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("hid", getIntent().getStringExtra("hid"));
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_HOSPITAL_DETAIL, params, "hospital_detail");
        showLoading();
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        // Replies are routed by the tag given to makeGetRequest; a tag this screen did not send
        // matches no case and is ignored.
        switch (event.requestTag) {
            case "hospital_detail":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject response = (JSONObject) event.response;
                // A null response leaves the loader hidden and the screen empty, with no message
                // shown.
                if (response != null) {
                    HospitalDetailBean bean = new Gson().fromJson(response.toString(), HospitalDetailBean.class);
                    // bean.data and bean.data.info are read without checks, so a success code must
                    // come with both objects present.
                    if (bean.code == BaseBean.CODE_OK) {
                        ImageLoader.getInstance().displayImage(bean.data.info.head, imgHospital, options);
                        txtName.setText(bean.data.info.hospital_name);
                        txtLevel.setText(bean.data.info.grade);
                        txtAddress.setText("地址：" + bean.data.info.address);
                        // The bean goes with every department click to HospitalDepartActivity, so
                        // it is set before the list is filled.
                        adapter.setHospitalBean(bean);
                        adapter.updateData(bean.data.categoryList);
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // This screen uses no Handler messages; returning false leaves any message unhandled.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
