/*
 * Builds the home screen from two server replies and routes its taps. updateView sends the
 * home_data and order_list requests. onRecvNetworkResponse matches the replies by those tags and
 * parses them with Gson. On success it fills the banner pager and category grid, stores the unread
 * count and posts update_msg_count, or draws the consultation rows; a failing code shows the
 * server's message instead. Consultation rows are built by hand in showOrders rather than through
 * an adapter. Find-doctor opens directly, while the scan, search and message entries first require
 * a stored phone number.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.CategoryAdapter;
import com.mireno.docotor.model.AdBannerAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.HomeBean;
import com.mireno.docotor.model.OrderBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

/**
 * 首页：广告、科室分类、找医生/扫一扫/搜索/消息入口和最近的问诊。Home data and the consultations are
 * requested on every resume, so the unread count and the list follow logins and new orders. The
 * "home_data" reply also reaches KnowleageFragment, which takes know_url from it.
 */
public class HomeFragment extends AbsFragment implements AdapterView.OnItemClickListener {

    private ViewPager vpBanner;
    private AdBannerAdapter bannerAdapter;

    private GridView gvCategory;
    private CategoryAdapter categoryAdapter;

    private LinearLayout layoutConsult;
    private TextView txtConsultEmpty;

    /**
     * Avatar options for the consultation rows: the default doctor avatar covers loading, failures
     * and empty URLs, and images are scaled exactly to the view and decoded as RGB_565.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_docotor_avatar)
            .showImageOnFail(R.drawable.default_docotor_avatar)
            .showImageOnLoading(R.drawable.default_docotor_avatar)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void initView(View view) {
        // The fragment itself listens to the four top entries, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.txtScan).setOnClickListener(this);
        view.findViewById(R.id.txtSearch).setOnClickListener(this);
        view.findViewById(R.id.txtMessage).setOnClickListener(this);
        view.findViewById(R.id.txtFindDocotor).setOnClickListener(this);

        vpBanner = (ViewPager) view.findViewById(R.id.vpBanner);
        // The adapters built in initData are attached only here, and later replies update those
        // same objects, so they must already exist when this runs.
        vpBanner.setAdapter(bannerAdapter);

        gvCategory = (GridView) view.findViewById(R.id.gvCategory);
        gvCategory.setAdapter(categoryAdapter);
        gvCategory.setOnItemClickListener(this);

        layoutConsult = (LinearLayout) view.findViewById(R.id.layoutConsult);
        txtConsultEmpty = (TextView) view.findViewById(R.id.txtConsultEmpty);
    }

    @Override
    public void initData() {
        // Both adapters start empty; the home_data reply fills them through updateDate and
        // updateData.
        bannerAdapter = new AdBannerAdapter(getActivity());
        categoryAdapter = new CategoryAdapter(getActivity());
    }

    @Override
    public void updateView() {
        super.updateView();
        homeData();
        orderList();
    }

    /**
     * 首页数据
     */
    private void homeData() {
        RequestParams params = new RequestParams();
        // The stored token is sent as is, and the request also goes out when no token is stored.
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_HOME_DATA, params, "home_data");
    }

    /**
     * 最近问诊：the first page of recent consultations, which the backend shows logged in or not.
     */
    private void orderList() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("pageflag", 0);
        params.put("lastid", 0);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_ORDER_LIST, params, "order_list");
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        // Replies are dispatched by the tag string passed to makeGetRequest, so a tag changed in
        // only one place is never handled. A null response is ignored without any message.
        switch (event.requestTag) {
            case "home_data":
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jsonObject = (JSONObject) event.response;
                if (jsonObject != null) {
                    HomeBean homeBean = new Gson().fromJson(jsonObject.toString(), HomeBean.class);
                    // Only CODE_OK updates the screen. Any other code keeps the previous banners
                    // and categories and shows the server's msg.
                    if (homeBean.code == BaseBean.CODE_OK) {
                        bannerAdapter.updateDate(homeBean.data.bannerList);
                        categoryAdapter.updateData(homeBean.data.categoryList);
                        // MineFragment reads the stored count when this event arrives.
                        TXShareFileUtil.getInstance().putInt("unread_msg_num", homeBean.data.messageNum);
                        EventBus.getDefault().post(new TXNativeEvent("update_msg_count"));
                    } else {
                        TXToastUtil.getInstatnce().showMessage(homeBean.msg);
                    }
                }
                break;
            case "order_list":
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    OrderBean bean = new Gson().fromJson(response.toString(), OrderBean.class);
                    // On failure, showOrders is skipped, so the rows from the previous reply stay
                    // on screen.
                    if (bean.code == BaseBean.CODE_OK) {
                        showOrders(bean);
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
        }
    }

    /**
     * One row per consultation, laid out with patient_consult_item; a row opens its consultation, the user's own
     * (isMy 1) in ConsultDetailActivity and the others read-only.
     */
    private void showOrders(OrderBean bean) {
        // Cleared first because this runs on every order_list reply; without it, each resume would
        // append another copy of the rows.
        layoutConsult.removeAllViews();
        // A null or empty data list leaves the container empty and shows the empty hint instead.
        if (bean.data == null || bean.data.size() == 0) {
            txtConsultEmpty.setVisibility(View.VISIBLE);
            return;
        }
        txtConsultEmpty.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // order is final so that each row's click listener keeps its own order, including its oiid
        // and isMy.
        for (final OrderBean.Order order : bean.data) {
            // Inflated against layoutConsult without attaching, so the row gets the container's
            // layout parameters and is added only once, by the addView below.
            View row = inflater.inflate(R.layout.patient_consult_item, layoutConsult, false);
            ImageLoader.getInstance().displayImage(order.head, (ImageView) row.findViewById(R.id.imgAvatar), options);
            ((TextView) row.findViewById(R.id.txtTitle)).setText(order.doctor_info);
            ((TextView) row.findViewById(R.id.txtInfo)).setText(order.ask_info);
            ((TextView) row.findViewById(R.id.txtType)).setText(order.type == 2 ? "电话问诊" : "图文问诊");
            // time is the day of the consultation as text.
            ((TextView) row.findViewById(R.id.txtTime)).setText(order.time);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both target screens receive the same oiid extra; only isMy decides which
                    // screen opens, and any value other than 1 opens ImageConsultActivity.
                    Intent intent = new Intent(getActivity(), order.isMy == 1 ? ConsultDetailActivity.class : ImageConsultActivity.class);
                    intent.putExtra("oiid", order.oiid);
                    startActivity(intent);
                }
            });
            layoutConsult.addView(row);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last cell is always the 更多 tile.
        if (position == categoryAdapter.getCount() - 1) {
            // With eight cells, position 7 opens here and positions 0 to 6 open their own
            // category, so getItem is never called for the last cell.
            startActivity(new Intent(getActivity(), FindDocotorActivity.class));
        } else {
            // Home categories are first-level categories, so the id picks the group.
            Intent intent = new Intent(getActivity(), FindDocotorByDiseaseActivity.class);
            // The category's ctid goes out under the pctid key, not ctid.
            intent.putExtra("pctid", categoryAdapter.getItem(position).ctid);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Find-doctor is checked before the login test, so it works without a stored phone number.
        if (v.getId() == R.id.txtFindDocotor) {
            startActivity(new Intent(getActivity(), FindDocotorActivity.class));
            return;
        }
        // Login is judged by the stored phone number, not the token. An empty or missing phone
        // sends any other entry to the login screen and does nothing else.
        if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
            // 未登录
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // Only the three ids registered in initView besides find-doctor can reach this switch.
        switch (v.getId()) {
            case R.id.txtScan:
                startActivity(new Intent(getActivity(), QrcodeScanActivity.class));
                break;
            case R.id.txtSearch:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.txtMessage:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No handler messages are used here; returning false leaves them unhandled.
        return false;
    }
}
