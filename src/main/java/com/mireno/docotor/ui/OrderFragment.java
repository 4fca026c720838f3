/*
 * Shows a paged, pull-to-refresh list of the user's orders for one tab, chosen by setType, and
 * opens the detail screen for a tapped order. updateView and onRefresh reset the paging cursor and
 * request the first page, while onLoadMore requests the next page with the cursor as it stands.
 * Replies are matched on a tag that includes the tab type, so several instances can share the
 * event stream. Each reply either replaces or extends the adapter's data and then advances the
 * cursor.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.fragment.AbsFragment;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.AllOrderAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.MyOrderBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class OrderFragment extends AbsFragment implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {

    private ListView lvOrder;
    private AllOrderAdapter adapter;
    private RefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Paging cursor: both are zero for a first page; after any successful reply pageflag is 1 and
     * lastid holds the server's last id, which the next request sends back.
     */
    private int lastid,pageflag;
    private int orderType;

    /**
     * Must be called before the first updateView, since requestOrder and the reply tag both read
     * orderType; it returns this for chaining.
     */
    public OrderFragment setType(int type) {
        this.orderType = type;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_order, null);
    }

    @Override
    public void initView(View view) {
        lvOrder = view.findViewById(R.id.lvOrder);
        // The adapter is created in initData, so that must run before this binding, or the list
        // gets a null adapter.
        lvOrder.setAdapter(adapter);
        lvOrder.setOnItemClickListener(this);
        emptyView = view.findViewById(R.id.emptyView);
        lvOrder.setEmptyView(emptyView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    public void initData() {
        adapter = new AllOrderAdapter(getActivity());
    }

    @Override
    public void updateView() {
        super.updateView();
        lastid = 0;pageflag=0;
        requestOrder(orderType);
    }

    private void requestOrder(int orderType) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        // Maps the tab index to the server's status value: 0→2, 1→0, 2→1, 3→3; any other index
        // sends no status parameter.
        switch (orderType) {
            case 0:
                params.put("status", 2);
                break;
            case 1:
                params.put("status", 0);
                break;
            case 2:
                params.put("status", 1);
                break;
            case 3:
                params.put("status", 3);
                break;
        }
        params.put("pageflag", pageflag);
        params.put("lastid", lastid);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_MY_ORDER_LIST, params, "my_order_list" + orderType);
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        if (event.requestTag.equals("my_order_list" + orderType)) {
            // Ends both animations, since this reply may answer either a refresh or a load-more.
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);
            Logger.o(new Exception(), "event : " + event.response);
            JSONObject response = (JSONObject) event.response;
            if (response != null) {
                MyOrderBean bean = new Gson().fromJson(response.toString(), MyOrderBean.class);
                if (bean.code == BaseBean.CODE_OK) {
                    // The cursor still holds the values that were sent, because it is advanced
                    // only below; a zero pair therefore marks a first page, whose data replaces
                    // the list.
                    if (lastid == 0 && pageflag == 0) {
                        adapter.updateData(bean.data);
                    } else {
                        adapter.addData(bean.data);
                    }
                    // A hasnext of 0 turns off further load-more.
                    refreshLayout.setNoMoreData(bean.hasnext == 0);
                    lastid = bean.lastid;
                    pageflag = 1;
                } else {
                    TXToastUtil.getInstatnce().showMessage(bean.msg);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyOrderBean.Order order = adapter.getItem(position);
        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
        intent.putExtra("orderid", order.orderid);
        startActivity(intent);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        Logger.o("debug","onLoadMore, lastid : " + lastid + ", pageflag : " + pageflag);
        requestOrder(orderType);
        // The 10000 ms delay closes the footer if no reply arrives; a reply finishes it sooner.
        refreshlayout.finishLoadMore(10000);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        lastid = 0;
        pageflag = 0;
        Logger.o("debug","onRefresh, lastid : " + lastid + ", pageflag : " + pageflag);
        requestOrder(orderType);
        refreshlayout.finishRefresh(10000, false);
    }
}
