/*
 * Shows knowledge-article search results for SearchActivity's keyword in a pull-to-refresh list
 * paged by a lastid/pageflag cursor. Refresh and load-more call search, which sends the cursor in
 * a request tagged "search_knowledge". onRecvNetworkResponse parses the reply into a KnowledgeBean
 * with Gson, replaces or appends its data, and advances the cursor. Tapping a row opens
 * WebviewActivity on a detail URL built from the article's kid.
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
import com.mireno.docotor.adapter.KnowledgeListAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.KnowledgeBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class SearchKnowleageFragment extends AbsFragment implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {
    private ListView lvKnowledge;
    private View emptyView;

    private KnowledgeListAdapter adapter;
    private SearchActivity activity;
    private RefreshLayout refreshLayout;

    /**
     * Cursor shared by search and the reply handler. Both at 0 means the next reply replaces the
     * list; a non-empty reply sets pageflag to 1 and lastid to the server's value, so later
     * replies are appended.
     */
    private int lastid, pageflag;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_search_knowleage, null);
    }

    @Override
    public void initView(View view) {
        lvKnowledge = (ListView) view.findViewById(R.id.lvKnowledge);

        emptyView = view.findViewById(R.id.emptyView);
        lvKnowledge.setEmptyView(emptyView);
        // Uses the adapter made in initData, which has to run before this.
        lvKnowledge.setAdapter(adapter);
        lvKnowledge.setOnItemClickListener(this);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initData() {
        adapter = new KnowledgeListAdapter(getContext());
        activity = (SearchActivity) getActivity();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag){
            case "search_knowledge":
                // Every matching reply stops both spinners, ending the 10-second fallbacks started
                // in onRefresh and onLoadMore.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                Logger.o(new Exception(), "event : " + event.response);
                if (null != event.response){
                    JSONObject response = (JSONObject) event.response;
                    // Gson maps the envelope fields and the data list in one step.
                    KnowledgeBean knowledgeBean = new Gson().fromJson(response.toString(), KnowledgeBean.class);
                    if (knowledgeBean.code == BaseBean.CODE_OK){
                        if (null != knowledgeBean.data && knowledgeBean.data.size() != 0){
                            // Example: with the cursor at 0/0 after a refresh this page replaces
                            // the list. A reply lastid of 12 then makes the cursor 12/1, so the
                            // next load-more appends.
                            if (this.lastid == 0 && this.pageflag == 0) {
                                adapter.updateData(knowledgeBean.data);
                            } else {
                                adapter.addData(knowledgeBean.data);
                            }
                            // hasnext 0 stops further load-more. pageflag 1 keeps append mode even
                            // if the server returns lastid 0.
                            refreshLayout.setNoMoreData(knowledgeBean.hasnext == 0);
                            this.lastid = knowledgeBean.lastid;
                            this.pageflag = 1;
                        } else {
                            // A null or empty page leaves the cursor and the no-more-data flag
                            // unchanged. Only on a first page is the returned list, possibly null,
                            // passed to updateData.
                            if (this.lastid == 0 && this.pageflag == 0) {
                                adapter.updateData(knowledgeBean.data);
                            }
                            return;
                        }
                    } else {
                        // A non-OK code shows the server message and leaves the list and the
                        // cursor unchanged.
                        TXToastUtil.getInstatnce().showMessage(knowledgeBean.msg);
                    }
                }
                break;
            case "search_reset":
                // Only the cursor is reset; the shown list stays until the next reply.
                lastid = 0;
                pageflag = 0;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KnowledgeBean.Knowledget knowledget = adapter.getItem(position);
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        intent.putExtra("webview_title", "详情");
        // The detail page is a web page whose address is KNOWLEDGE_DETAIL_URL with the article's
        // kid appended directly.
        intent.putExtra("webview_url", InterfaceManager.KNOWLEDGE_DETAIL_URL + knowledget.kid);
        startActivity(intent);
    }

    /**
     * "search_" + type must equal "search_knowledge" for the reply to be handled by
     * onRecvNetworkResponse. The stored token defaults to an empty string.
     */
    private void search(String search, String type){
        RequestParams params = new RequestParams();
        params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
        params.put("search", search);
        params.put("search_type", type);
        params.put("pageflag", pageflag);
        params.put("lastid", lastid);
        InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_SEARCH_ANY, params, "search_" + type);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        Logger.o("debug", "onLoadMore, lastid : " + lastid + ", pageflag : " + pageflag);
        search(activity.getKeyword(), "knowledge");
        // Ends the load-more spinner after 10000 ms if no reply has ended it sooner.
        refreshlayout.finishLoadMore(10000);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // start paging again from the first page
        lastid = 0;
        pageflag = 0;
        Logger.o("debug", "onRefresh, lastid : " + lastid + ", pageflag : " + pageflag);
        search(activity.getKeyword(), "knowledge");
        // Ends the refresh spinner as failed after 10000 ms unless a reply ends it earlier as
        // successful.
        refreshlayout.finishRefresh(10000, false);
    }
}
