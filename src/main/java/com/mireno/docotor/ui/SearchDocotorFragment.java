/*
 * Shows doctor search results for the keyword held by SearchActivity in a pull-to-refresh list
 * that pages with a cursor. A refresh or load-more gesture calls search, which sends the keyword
 * and the current lastid/pageflag cursor in a request tagged "search_doctor".
 * onRecvNetworkResponse picks the reply out by that tag, builds Docotor items from its data array,
 * and either replaces or appends them depending on whether the cursor was at its start. lastid and
 * pageflag are the state shared by the request and reply paths, and a "search_reset" event rewinds
 * them.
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
import com.mireno.docotor.adapter.DocotorListAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.DocotorBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDocotorFragment extends AbsFragment implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {
    private ListView lvDocotor;
    private View emptyView;

    private DocotorListAdapter adapter;
    private SearchActivity activity;
    private RefreshLayout refreshLayout;

    /**
     * Paging cursor. When both are 0, the next reply is treated as a first page and replaces the
     * list. After any non-empty reply, pageflag is 1 and lastid holds the server's lastid, so
     * later replies are appended.
     */
    private int lastid, pageflag;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_search_docotor, null);
    }

    @Override
    public void initView(View view) {
        lvDocotor = (ListView) view.findViewById(R.id.lvDocotor);

        emptyView = view.findViewById(R.id.emptyView);
        lvDocotor.setEmptyView(emptyView);
        // Attaches the adapter created in initData, so initData has to have run first or the list
        // gets a null adapter.
        lvDocotor.setAdapter(adapter);
        lvDocotor.setOnItemClickListener(this);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txtPhoneAsk:
                // The row position comes from the button's tag, which has to hold an Integer or
                // this cast fails.
                int position = (int) view.getTag();
                DocotorBean.Docotor docotor = adapter.getItem(position);
                Intent phoneIntent = new Intent(getContext(), ImageAskActivity.class);
                phoneIntent.putExtra("did", docotor.did);
                // Both ask buttons open the same activity with this doctor's did; only the type
                // extra differs, 2 here and 1 for the image-ask button.
                phoneIntent.putExtra("type", 2);
                startActivity(phoneIntent);
                break;
            case R.id.txtImageAsk:
                position = (int) view.getTag();
                docotor = adapter.getItem(position);
                Intent imageIntent = new Intent(getContext(), ImageAskActivity.class);
                imageIntent.putExtra("did", docotor.did);
                imageIntent.putExtra("type", 1);
                startActivity(imageIntent);
                break;
        }
    }

    @Override
    public void initData() {
        adapter = new DocotorListAdapter(getContext(), this);
        // The cast means this fragment only works inside SearchActivity, whose getKeyword supplies
        // every search term.
        activity = (SearchActivity) getActivity();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        // Only replies tagged "search_doctor", the tag search builds as "search_" + type, are
        // handled here; other tags fall through.
        switch (event.requestTag){
            case "search_doctor":
                // Any reply stops both spinners, whichever gesture started the request, before the
                // 10-second fallback set in onRefresh or onLoadMore would.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                Logger.o(new Exception(), "event : " + event.response);
                if (null != event.response){
                    JSONObject response = (JSONObject) event.response;
                    // Gson reads only the envelope fields used below (code, msg, hasnext, lastid);
                    // the data array is parsed by hand.
                    BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
                    if (baseBean.code == BaseBean.CODE_OK){
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (null != jsonArray){
                            List<DocotorBean.Docotor> docotors = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // optString gives an empty string for a missing key, so a partial
                                // record still becomes a Docotor; the server key "abstract" is
                                // stored in the summary field.
                                JSONObject rs = jsonArray.optJSONObject(i);
                                DocotorBean.Docotor docotor = new DocotorBean.Docotor();
                                docotor.did = rs.optString("did");
                                docotor.head = rs.optString("head");
                                docotor.ctid = rs.optString("ctid");
                                docotor.hid = rs.optString("hid");
                                docotor.position = rs.optString("position");
                                docotor.summary = rs.optString("abstract");
                                docotor.praise_rate = rs.optString("praise_rate");
                                docotor.doctor_name = rs.optString("doctor_name");
                                docotor.hospital_name = rs.optString("hospital_name");
                                docotor.dh_price = rs.optString("dh_price");
                                docotor.tw_price = rs.optString("tw_price");
                                docotors.add(docotor);
                            }
                            // An empty page leaves lastid, pageflag and the no-more-data flag
                            // untouched. On a first page the empty list still goes to updateData
                            // rather than being skipped.
                            if (docotors.size() == 0){
                                if (this.lastid == 0 && this.pageflag == 0) {
                                    adapter.updateData(docotors);
                                }
                                return;
                            } else if (this.lastid == 0 && this.pageflag == 0) {
                                adapter.updateData(docotors);
                            } else {
                                adapter.addData(docotors);
                            }
                            // hasnext 0 turns off further load-more. Setting pageflag to 1 keeps
                            // later replies in append mode even if the server returns lastid 0.
                            refreshLayout.setNoMoreData(baseBean.hasnext == 0);
                            this.lastid = baseBean.lastid;
                            this.pageflag = 1;
                        }
                    } else {
                        // A non-OK code shows the server message and leaves the list and the
                        // cursor as they were.
                        TXToastUtil.getInstatnce().showMessage(baseBean.msg);
                    }
                }
                break;
            case "search_reset":
                // Rewinds the cursor so the next search starts from the first page; the list
                // itself is not changed here.
                lastid = 0;
                pageflag = 0;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocotorBean.Docotor docotor = adapter.getItem(position);
        Intent intent = new Intent(getContext(), DocotorDetailActivity.class);
        intent.putExtra("did", docotor.did);
        startActivity(intent);
    }

    /**
     * Sends the current cursor with the keyword and type. The tag "search_" + type is what
     * onRecvNetworkResponse matches, so type must stay "doctor" for the reply to be handled here.
     * The token is read from shared preferences, with an empty string if none is stored.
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
        search(activity.getKeyword(), "doctor");
        // Fallback that ends the load-more spinner after 10000 ms if no reply has ended it sooner.
        refreshlayout.finishLoadMore(10000);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // start paging again from the first page
        lastid = 0;
        pageflag = 0;
        Logger.o("debug", "onRefresh, lastid : " + lastid + ", pageflag : " + pageflag);
        search(activity.getKeyword(), "doctor");
        // Fallback that ends the refresh spinner as failed after 10000 ms; a reply ends it earlier
        // as successful.
        refreshlayout.finishRefresh(10000, false);
    }
}
