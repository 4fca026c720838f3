/*
 * Shows the user's doctors in a paged list with pull-to-refresh and load-more. lastid and pageflag
 * form the paging cursor sent with each request. When both are zero, the reply replaces the list;
 * otherwise it is appended. After any successful page, the cursor moves to the server's lastid and
 * pageflag becomes 1. updateView and onRefresh reset the cursor, while onLoadMore reuses it.
 * Tapping a row opens the doctor detail screen with its "did".
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.MyDocotorAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.MyDocotorBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

/**
 * 我的医生
 */
public class MyDocotorFragment extends AbsFragment implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {

    private ListView listView;

    private View emptyView;

    private MyDocotorAdapter adapter;

    private RefreshLayout refreshLayout;

    /**
     * The server-provided id to continue after. It is 0 when asking for the first page.
     */
    private int lastid;

    /**
     * 0 marks a first-page request, and 1 marks that a page has already been received.
     */
    private int pageflag;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_my_docotor, null);
    }

    @Override
    public void initView(View view) {
        // INVISIBLE keeps the back icon's space, so the title does not shift.
        view.findViewById(R.id.imgBack).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.txtTitle)).setText("我的医生");
        emptyView = view.findViewById(R.id.emptyView);
        listView = (ListView) view.findViewById(R.id.lvDocotor);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void initData() {
        adapter = new MyDocotorAdapter(getActivity());
    }

    @Override
    public void updateView() {
        super.updateView();
        lastid = 0;
        pageflag = 0;
        myDocotor();
    }

    /**
     * 医生列表
     */
    private void myDocotor() {
        // With no stored phone, nothing is sent and the refresh indicators close only on the
        // 10-second fallback.
        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
            RequestParams params = new RequestParams();
            params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
            params.put("pageflag", pageflag);
            params.put("lastid", lastid);
            InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_MY_DOCOTOR, params, "my_docotor");
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "my_docotor":
                // Both indicators close on any reply, including error codes and a null response.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject response = (JSONObject) event.response;
                if (response != null) {
                    MyDocotorBean bean = new Gson().fromJson(response.toString(), MyDocotorBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        // For example, a refresh sends 0/0, and the reply replaces the rows. If it
                        // carries lastid 42, the next load-more sends pageflag 1 and lastid 42,
                        // and the rows are appended.
                        if (lastid == 0 && pageflag == 0) {
                            adapter.updateData(bean.data);
                        } else {
                            adapter.addData(bean.data);
                        }
                        // A hasnext of 0 turns off further load-more until a refresh resets the
                        // state.
                        refreshLayout.setNoMoreData(bean.hasnext == 0);
                        lastid = bean.lastid;
                        pageflag = 1;
                    } else {
                        // The cursor stays unchanged, so a retry asks for the same page.
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to an adapter row.
        MyDocotorBean.Docotor docotor = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), DocotorDetailActivity.class);
        intent.putExtra("did", docotor.did);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        Logger.o("debug", "onLoadMore, lastid : " + lastid + ", pageflag : " + pageflag);
        myDocotor();
        // Fallback that closes the load-more indicator after 10000 ms if no reply has closed it
        // first.
        refreshLayout.finishLoadMore(10000);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        lastid = 0;
        pageflag = 0;
        Logger.o("debug", "onRefresh, lastid : " + lastid + ", pageflag : " + pageflag);
        myDocotor();
        // 10-second fallback for a reply that never arrives.
        refreshLayout.finishRefresh(10000, false);//传入false表示刷新失败
    }
}
