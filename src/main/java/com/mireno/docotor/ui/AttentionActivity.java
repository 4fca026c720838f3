/*
 * Lists the doctors the user follows and lets each row unfollow its doctor. Paging uses the
 * lastid/pageflag pair with refresh and load-more, and initData requests the first page once. Two
 * request tags share onRecvNetworkResponse: "user_attention" fills or extends the adapter, and a
 * successful "unfollow_docotor" resets paging and reloads the first page so the removed doctor
 * disappears. onClick treats txtCancel views as unfollow buttons whose tag holds the row position.
 * Row taps open DocotorDetailActivity with the doctor's did.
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
import com.mireno.docotor.adapter.AttentionAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.MyAttentionBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class AttentionActivity extends AbsActivity implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener{

	private RefreshLayout refreshLayout;
	private ListView listView;
	private View emptyView;
	private AttentionAdapter adapter;
	/**
	 * Server cursor for the next page; 0 together with pageflag 0 requests the first page.
	 */
	private int lastid;
	/**
	 * 0 until a page has loaded, then 1; reset to 0 by refresh and after an unfollow.
	 */
	private int pageflag;
	
	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_attention, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		emptyView = findViewById(R.id.emptyView);
		listView = (ListView)findViewById(R.id.lvAttention);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshLoadMoreListener(this);
		((TextView)findViewById(R.id.txtTitle)).setText("我的关注");
	}

	@Override
	protected void initData() {
		adapter = new AttentionAdapter(this);
		listView.setAdapter(adapter);
		// Initial load, with the loading overlay because no pull gesture is active.
		requestUserAttention(false);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		switch (event.requestTag) {
		case "user_attention" :
			hideLoading();
			// Both indicators end here, whichever gesture started the request, ahead of their
			// 10-second fallbacks.
			refreshLayout.finishRefresh(true);
			refreshLayout.finishLoadMore(true);
			
			Logger.o(new Exception(), "event : "+event.response);
			JSONObject response = (JSONObject)event.response;
			if(response != null) {
				MyAttentionBean baseBean = new Gson().fromJson(response.toString(), MyAttentionBean.class);
				if(baseBean.code == BaseBean.CODE_OK) {
					// A first-page request (0/0) replaces the list; any later page is appended.
					if(lastid == 0 && pageflag == 0) {
						adapter.updateData(baseBean.data);
					} else {
						adapter.addData(baseBean.data);
					}
					// hasnext 0 turns load-more off; the next refresh resets paging.
					refreshLayout.setNoMoreData(baseBean.hasnext == 0);
					lastid = baseBean.lastid;
					pageflag = 1;
				} else {
					TXToastUtil.getInstatnce().showMessage(baseBean.msg);
				}
			}
			break;
		case "unfollow_docotor" :
			hideLoading();
			Logger.o(new Exception(), "event : "+event.response);
			JSONObject response2 = (JSONObject)event.response;
			if(response2 != null) {
				BaseBean baseBean = new Gson().fromJson(response2.toString(), BaseBean.class);
				if(baseBean.code == BaseBean.CODE_OK) {
					// Rather than removing the row locally, the whole list is reloaded from the
					// first page, which replaces the adapter contents.
					lastid = 0;
					pageflag = 0;
					requestUserAttention(false);
				} else {
					TXToastUtil.getInstatnce().showMessage(baseBean.msg);
				}
			}
			break;
		}
	}
	
	private void requestUserAttention(boolean isLoadMore) {
		RequestParams params = new RequestParams();
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		params.put("pageflag", pageflag);
		params.put("lastid", lastid);
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_USER_ATTENTION, params, "user_attention");
		if(!isLoadMore) {
			showLoading();					
		}
	}

	private void unFollowDocotor(String did) {
		RequestParams params = new RequestParams();
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		params.put("did", did);
		// Sent as a GET with the doctor's did; the reply is routed by the "unfollow_docotor" tag.
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_UNFOLLOW_DOCOTOR, params, "unfollow_docotor");
		showLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.txtCancel :
			// The view's tag must hold the row position as an Integer; getItem then supplies that
			// row's did.
			int position = (Integer)v.getTag();
			MyAttentionBean.Attention item = adapter.getItem(position);
			unFollowDocotor(item.did);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyAttentionBean.Attention attention = adapter.getItem(position);
		Intent intent = new Intent(this, DocotorDetailActivity.class);
		intent.putExtra("did", attention.did);
		startActivity(intent);
	}

	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
		Logger.o("debug", "onLoadMore, lastid : "+lastid+", pageflag : "+pageflag);
		requestUserAttention(true);
		// Ends the load-more indicator after 10000 ms if no reply arrives first.
		refreshlayout.finishLoadMore(10000);
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// Reset so the reply is treated as a first page and replaces the list.
		lastid = 0;
		pageflag = 0;
		Logger.o("debug", "onRefresh, lastid : "+lastid+", pageflag : "+pageflag);
		requestUserAttention(true);
		// Ends the refresh after 10000 ms and marks it unsuccessful if no reply arrives first.
		refreshlayout.finishRefresh(10000, false);
	}
}
