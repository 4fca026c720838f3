/*
 * Shows the user's messages as a paged list. Paging state is held in lastid and pageflag. When
 * both are 0, the next response replaces the adapter contents. Each successful list response then
 * saves the server's lastid and sets pageflag to 1, so later responses are appended. updateView
 * and pull-to-refresh reset both to 0, while load-more sends the current values. Tapping a row
 * marks it read with a separate request, and some rows also open another screen.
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
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.MessageAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.MessageBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {
    private ListView listView;
    private View emptyView;

    private MessageAdapter adapter;
    private RefreshLayout refreshLayout;
    /**
     * The paging cursor the server returned for the next page; it is 0 for the first page.
     */
    private int lastid;
    /**
     * 0 while requesting the first page, and 1 for every page after it.
     */
    private int pageflag;

    @Override
    public void beforeSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_message, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView)findViewById(R.id.txtTitle)).setText("我的消息");

        emptyView = findViewById(R.id.emptyView);
        listView = (ListView) findViewById(R.id.lvMessage);
        // The ListView shows emptyView in place of rows while the adapter is empty.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void updateView() {
        super.updateView();

        // Resetting the state makes the response replace the list instead of appending. Passing
        // false shows the full loading indicator, unlike the pull gestures.
        lastid = 0;
        pageflag = 0;
        requestMessage(false);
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
     * isSilence is true for the pull gestures, because the refresh layout then shows its own
     * progress indicator.
     */
    private void requestMessage(boolean isSilence) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("pageflag", pageflag);
        params.put("lastid", lastid);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_MESSAGE_LIST, params, "message_list");

        if (!isSilence) {
            showLoading();
        }
    }

    /**
     * Only reports the message as read. The response can only surface an error toast and changes
     * nothing in the list.
     */
    private void readMessage(String mid) {
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("mid", mid);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_MESSAGE_DETAIL, params, "message_detail");
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag) {
            case "message_list" :
                hideLoading();
                // Both finish calls run whichever gesture started the request, which ends any
                // refresh or load-more animation still playing.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                Logger.o(new Exception(), "event : " + event.response);
                JSONObject jsonObject = (JSONObject) event.response;

                if (jsonObject != null) {
                    MessageBean messageBean = new Gson().fromJson(jsonObject.toString(), MessageBean.class);
                    if (messageBean.code == BaseBean.CODE_OK) {
                        // The state checked here is the state at request time, since it is updated
                        // only below. A refresh sends (0, 0), so the list is replaced. The
                        // response then sets pageflag to 1 and lastid to the server's cursor, so
                        // the next load-more appends.
                        if (lastid == 0 && pageflag == 0) {
                            adapter.updateData(messageBean.data);
                        } else {
                            adapter.addData(messageBean.data);
                        }

                        // A hasnext of 0 turns off further load-more pulls until a refresh resets
                        // the state.
                        refreshLayout.setNoMoreData(messageBean.hasnext == 0);
                        lastid = messageBean.lastid;
                        pageflag = 1;
                    } else {
                        TXToastUtil.getInstatnce().showMessage(messageBean.msg);
                    }
                }
                break;
            case "message_detail" :
                Logger.o(new Exception(), "event : " + event.response);
                jsonObject = (JSONObject) event.response;

                if (jsonObject != null) {
                    BaseBean base = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
                    if (base.code == BaseBean.CODE_OK) {

                    } else {
                        TXToastUtil.getInstatnce().showMessage(base.msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is fetched before the position check, but it is used only for rows after the
        // first.
        MessageBean.Message message = adapter.getItem(position);
        // the first entry opens the system message center page
        if (position == 0) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("webview_title", "消息中心");
            intent.putExtra("webview_url", InterfaceManager.INTERFACE_ADDRESS + "wechat/#/sys-msg?platform=app"  +
                    "&vuetoken=" + TXShareFileUtil.getInstance().getString("token", ""));
            startActivity(intent);
        } else {
            readMessage(message.mid);
            // Type 1 opens the consultation detail for the row's oiid. Any other type is only
            // marked as read.
            switch (message.ms_type) {
                case 1 :
                    Intent intent = new Intent(this, ConsultDetailActivity.class);
                    intent.putExtra("oiid", adapter.getItem(position).oiid);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        Logger.o("debug", "onLoadMore, lastid : " + lastid + ", pageflag : " + pageflag);

        requestMessage(true);

        // This is a delayed finish after 10000 ms, which ends the animation if no response
        // arrives. A response ends it sooner through finishLoadMore in the handler.
        refreshlayout.finishLoadMore(10000);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        lastid = 0;
        pageflag = 0;

        Logger.o("debug", "onRefresh, lastid : " + lastid + ", pageflag : " + pageflag);

        requestMessage(true);

        // This is a fallback that ends the refresh after 10000 ms and marks it unsuccessful if no
        // response arrives first. The handler's finishRefresh(true) ends it sooner.
        refreshlayout.finishRefresh(10000, false);
    }
}
