/*
 * Shows hospital search results for SearchActivity's keyword in a pull-to-refresh list paged by a
 * lastid/pageflag cursor. Refresh and load-more gestures call search, which sends the cursor in a
 * request tagged "search_hospital". onRecvNetworkResponse maps the reply straight into a
 * HospitalBean with Gson and either replaces or appends its data, then advances the cursor.
 * Tapping a row opens HospitalDetailActivity with that hospital's hid.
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
import com.mireno.docotor.adapter.HospitalListAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.HospitalBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class SearchHospitalFragment extends AbsFragment implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {
    private ListView lvHospital;
    private View emptyView;

    private HospitalListAdapter hospitalListAdapter;
    private SearchActivity activity;
    private RefreshLayout refreshLayout;

    /**
     * Cursor shared by search and the reply handler. Both at 0 marks the next reply as a first
     * page that replaces the list; after a non-empty reply, pageflag is 1 and lastid comes from
     * the server.
     */
    private int lastid, pageflag;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_search_hospital, null);
    }

    @Override
    public void initView(View view) {
        lvHospital = (ListView) view.findViewById(R.id.lvHospital);

        emptyView = view.findViewById(R.id.emptyView);
        lvHospital.setEmptyView(emptyView);
        // Relies on initData having created the adapter before this runs.
        lvHospital.setAdapter(hospitalListAdapter);
        lvHospital.setOnItemClickListener(this);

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
        hospitalListAdapter = new HospitalListAdapter(getContext());
        activity = (SearchActivity) getActivity();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        switch (event.requestTag){
            case "search_hospital":
                // Any matching reply stops both spinners, ending the 10-second fallbacks set by
                // the gestures.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
                Logger.o(new Exception(), "event : " + event.response);
                if (null != event.response){
                    JSONObject response = (JSONObject) event.response;
                    // Gson fills both the envelope fields and the data list in one step, unlike
                    // the doctor search, which parses its items by hand.
                    HospitalBean hospitalBean = new Gson().fromJson(response.toString(), HospitalBean.class);
                    if (hospitalBean.code == BaseBean.CODE_OK){
                        if (null != hospitalBean.data && hospitalBean.data.size() != 0){
                            // Example: after a refresh the cursor is 0/0, so this page replaces
                            // the list. If it reports lastid 40, the cursor becomes 40/1 and the
                            // next page is appended.
                            if (this.lastid == 0 && this.pageflag == 0) {
                                hospitalListAdapter.updateData(hospitalBean.data);
                            } else {
                                hospitalListAdapter.addData(hospitalBean.data);
                            }
                            // hasnext 0 turns off load-more. pageflag 1 keeps later replies in
                            // append mode even if the server sends lastid 0.
                            refreshLayout.setNoMoreData(hospitalBean.hasnext == 0);
                            this.lastid = hospitalBean.lastid;
                            this.pageflag = 1;
                        } else {
                            // A null or empty page leaves the cursor and the no-more-data flag
                            // unchanged. On a first page the returned list, which may be null, is
                            // still passed to updateData.
                            if (this.lastid == 0 && this.pageflag == 0) {
                                hospitalListAdapter.updateData(hospitalBean.data);
                            }
                            return;
                        }
                    } else {
                        // A non-OK code shows the server message and changes neither the list nor
                        // the cursor.
                        TXToastUtil.getInstatnce().showMessage(hospitalBean.msg);
                    }
                }
                break;
            case "search_reset":
                // Rewinds the cursor only, so the next search starts from the first page.
                lastid = 0;
                pageflag = 0;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HospitalBean.Hospital hospital = hospitalListAdapter.getItem(position);
        Intent intent = new Intent(getContext(), HospitalDetailActivity.class);
        intent.putExtra("hid", hospital.hid);
        startActivity(intent);
    }

    /**
     * The tag "search_" + type must equal "search_hospital" for onRecvNetworkResponse to handle
     * the reply. The token falls back to an empty string when none is stored.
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
        search(activity.getKeyword(), "hospital");
        // Ends the load-more spinner after 10000 ms if no reply has ended it first.
        refreshlayout.finishLoadMore(10000);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // start paging again from the first page
        lastid = 0;
        pageflag = 0;
        Logger.o("debug", "onRefresh, lastid : " + lastid + ", pageflag : " + pageflag);
        search(activity.getKeyword(), "hospital");
        // Ends the refresh spinner as failed after 10000 ms unless a reply ends it earlier as
        // successful.
        refreshlayout.finishRefresh(10000, false);
    }
}
