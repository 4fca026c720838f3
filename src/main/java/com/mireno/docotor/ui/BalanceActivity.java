/*
 * Shows the account balance and a paged list of balance records, with pull-to-refresh and
 * load-more. Each request goes out through InterfaceManager tagged "balance_list" or
 * "balance_surplus", and onRecvNetworkResponse dispatches on that tag. The fields lastid and
 * pageflag form a paging cursor shared by updateView, onRefresh, onLoadMore and the response
 * handler. When both are zero the first page is requested and its result replaces the list; later
 * pages are appended. The balance figure is cached in shared preferences, so the last known value
 * shows before the server answers.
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
import com.mireno.docotor.adapter.BalanceAdapter;
import com.mireno.docotor.model.BalanceBean;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class BalanceActivity extends AbsActivity implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {

    /**
     * Shows the balance, filled first from the cached "surplus_money" value and then from the
     * server.
     */
    private TextView txtBalance;

    private View emptyView;
    private ListView balanceList;
    private RefreshLayout refreshLayout;

    private BalanceAdapter adapter;

    /**
     * Paging cursor sent to the server. It is 0 for the first page together with pageflag 0, and
     * afterwards holds the lastid the server last returned.
     */
    private int lastid;
    /**
     * 0 for a first-page request; set to 1 after any successful page so later requests count as
     * continuations.
     */
    private int pageflag;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_balance, null);
    }

    @Override
    protected void initView() {
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("余额");

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtCash).setOnClickListener(this);

        emptyView = findViewById(R.id.emptyView);
        txtBalance = findViewById(R.id.txtBalance);

        balanceList = findViewById(R.id.balanceList);
        balanceList.setEmptyView(emptyView);
        balanceList.setOnItemClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        // Needs initView to have set txtBalance. Shows the cached balance, or empty text if none
        // was stored, until the surplus request answers.
        txtBalance.setText(TXShareFileUtil.getInstance().getString("surplus_money", ""));

        adapter = new BalanceAdapter(this);
        balanceList.setAdapter(adapter);
    }

    @Override
    protected void updateView() {
        super.updateView();

        // Resetting the cursor here makes the response replace the list rather than append to it.
        lastid = 0;
        pageflag = 0;
        requestBalanceList(false);
        requestBalanceSurplus();
    }

    /**
     * isAuto is true for pull gestures, where the refresh layout already shows progress, so the
     * loading dialog appears only for the initial load.
     */
    private void requestBalanceList(boolean isAuto) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("pageflag", pageflag);
        params.put("lastid", lastid);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_BALANCE_LIST, params, "balance_list");
        if (!isAuto) {
            showLoading();
        }
    }

    private void requestBalanceSurplus() {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_BALANCE_SURPLUS, params, "balance_surplus");
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "balance_list":
                hideLoading();
                // Both indicators are closed on every list response, since the same tag serves
                // refresh and load-more.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject result = (JSONObject) event.response;
                if (result != null) {
                    BalanceBean bean = new Gson().fromJson(result.toString(), BalanceBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        // The first-page check uses the cursor as it was sent. After a refresh
                        // both values are 0, so the data replaces the list. If a page then returns
                        // lastid 57, the next load-more sends 57 and 1 and its rows are appended.
                        if (lastid == 0 && pageflag == 0) {
                            adapter.updateData(bean.data);
                        } else {
                            adapter.addData(bean.data);
                        }

                        // hasnext 0 disables further load-more; any other value keeps it enabled.
                        refreshLayout.setNoMoreData(bean.hasnext == 0);

                        // The cursor advances only on success, so a failed page is requested again
                        // with the same lastid on the next load-more.
                        lastid = bean.lastid;
                        pageflag = 1;
                    } else {
                        TXToastUtil.getInstatnce().showMessage(bean.msg);
                    }
                }
                break;

            case "balance_surplus":
                hideLoading();
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject surplusResult = (JSONObject) event.response;
                if (surplusResult != null) {
                    BaseBean bean = new Gson().fromJson(surplusResult.toString(), BaseBean.class);
                    if (bean.code == BaseBean.CODE_OK) {
                        JSONObject data = surplusResult.optJSONObject("data");
                        String surplus = data.optString("surplus_money", "");
                        Logger.o(new Exception(), "surplus : " + surplus);
                        // Stores the new balance so initData can show it on the next launch.
                        TXShareFileUtil.getInstance().putString("surplus_money", surplus);
                        txtBalance.setText(surplus);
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

            case R.id.txtCash:
                // Withdrawal needs a payment password, so without the stored flag the user is sent
                // to set one first.
                if (TXShareFileUtil.getInstance().getBoolean("is_pay_pwd_set", false)) {
                    Intent intent = new Intent(BalanceActivity.this, WithdrawCashActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BalanceActivity.this, PayPwdActivity.class);
                    startActivity(intent);
                }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BalanceBean.Balance balance = adapter.getItem(position);
        Intent intent = new Intent(BalanceActivity.this, WithdrawDetailActivity.class);
        intent.putExtra("serializable", balance);
        startActivity(intent);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        Logger.o("debug", "onLoadMore, lastid : " + lastid + ", pageflag : " + pageflag);
        requestBalanceList(true);
        // Schedules the load-more indicator to close after 10 seconds so it does not spin on
        // without a response; the response handler closes it sooner.
        refreshlayout.finishLoadMore(10000);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        lastid = 0;
        pageflag = 0;
        Logger.o("debug", "onRefresh, lastid : " + lastid + ", pageflag : " + pageflag);
        requestBalanceList(true);
        // The same fallback for refresh, reported as unsuccessful if it fires.
        refreshlayout.finishRefresh(10000, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
