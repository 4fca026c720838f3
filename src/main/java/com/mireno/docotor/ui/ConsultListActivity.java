/*
 * Shows a paged list of consultations for the doctor id passed in the "did" extra. initData loads
 * the first page. Pull-to-refresh resets the lastid/pageflag cursor and reloads, and load-more
 * sends the current cursor to fetch the next page. Each "consult_list" reply either replaces or
 * appends to the adapter, advances the cursor and tells the refresh layout whether more pages
 * exist. Tapping a row opens ConsultDetailActivity with that row's oiid.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.PatientConsultAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.ConsultBean;
import com.mireno.docotor.model.DocotorDetailBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class ConsultListActivity extends AbsActivity implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {

    private PatientConsultAdapter consultAdapter;
    private ListView lvConsult;
    private RefreshLayout refreshLayout;
    private View emptyView;
    /**
     * These form the paging cursor. lastid comes from the last reply, and pageflag is 0 for the
     * first page and 1 afterwards. When both are 0, the next reply replaces the list.
     */
    private int lastid, pageflag;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_consult_list, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);

        ((TextView)findViewById(R.id.txtTitle)).setText("咨询列表");

        emptyView = findViewById(R.id.emptyView);
        lvConsult = (ListView) findViewById(R.id.lvConsult);
        lvConsult.setEmptyView(emptyView);
        lvConsult.setOnItemClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        consultAdapter = new PatientConsultAdapter(this);
        lvConsult.setAdapter(consultAdapter);

        requestConsultList(getIntent().getStringExtra("did"), false);
    }

    private void requestConsultList(String did, boolean isRefresh) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("did", did);
        params.put("pageflag", pageflag);
        params.put("lastid", lastid);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_CONSULT_LIST, params, "consult_list");
        // Only the first load shows the blocking loading view; refresh and load-more rely on the
        // layout's own indicators.
        if (!isRefresh) {
            showLoading();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "consult_list":
                hideLoading();
                // Both indicators are stopped because the shared tag does not say whether a
                // refresh or a load-more sent the request.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject json = (JSONObject) event.response;
                if (json != null) {
                    ConsultBean bean = new Gson().fromJson(json.toString(), ConsultBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        // A 0/0 cursor marks a first page, so the list is replaced. After a
                        // refresh the list is replaced, and a later load-more with, say, lastid 37
                        // and pageflag 1 appends.
                        if (lastid == 0 && pageflag == 0) {
                            consultAdapter.updateData(bean.data);
                        } else {
                            consultAdapter.addData(bean.data);
                        }
                        // hasnext 0 disables further load-more.
                        refreshLayout.setNoMoreData(bean.hasnext == 0);
                        lastid = bean.lastid;
                        // An error reply leaves the cursor unchanged, so the next load-more asks
                        // for the same page again.
                        pageflag = 1;
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are DocotorDetailBean.Question, and their oiid is the key the detail
        // screen polls with.
        DocotorDetailBean.Question question = consultAdapter.getItem(position);
        Intent intent = new Intent(this, ConsultDetailActivity.class);
        intent.putExtra("oiid", question.oiid);
        startActivity(intent);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        Logger.o("debug", "onLoadMore, lastid : "+lastid + ", pageflag : "+pageflag);
        requestConsultList(getIntent().getStringExtra("did"), true);
        // The delayed finish ends the indicator after 10 s if no reply arrives. A reply ends it
        // sooner through finishLoadMore(true).
        refreshlayout.finishLoadMore(10000);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The cursor is reset before the request so that the reply replaces the list instead of
        // appending.
        lastid = 0;
        pageflag = 0;
        Logger.o("debug", "onRefresh, lastid : "+lastid + ", pageflag : "+pageflag);
        requestConsultList(getIntent().getStringExtra("did"), true);
        refreshlayout.finishRefresh(10000, false);
    }
}
