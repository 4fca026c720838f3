/*
 * Shows the signed-in user's avatar and nickname, read from stored preferences, above a paged list
 * of the user's own comments with pull-to-refresh and load-more. Paging state is the pair
 * lastid/pageflag. A reset to 0/0 asks for the first page, and each successful reply stores the
 * server's lastid and sets pageflag to 1. The "user_comments" handler replaces the adapter data
 * for a first page and appends otherwise. Every updateView call restarts from the first page.
 * Tapping a comment opens DocotorDetailActivity with that comment's did.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.AppraiseAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.MyCommentBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class AppraiseActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener
{
	private RefreshLayout refreshLayout;
	private ImageView imgAvatar;
	private TextView txtName;
	private ListView listView;
	private View emptyView;
	private AppraiseAdapter adapter;
	/**
	 * Cursor returned by the server and sent back on the next request; together with pageflag 0 it
	 * means first page.
	 */
	private int lastid;
	/**
	 * 0 until the first successful reply, then 1; reset to 0 on refresh or updateView.
	 */
	private int pageflag;
	
	/**
	 * One placeholder drawable covers empty URI, failure and loading. RGB_565 uses 2 bytes per
	 * pixel instead of 4 for ARGB_8888, and disk caching avoids re-downloading the avatar.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_patieng_avatar)
		.showImageOnFail(R.drawable.default_patieng_avatar)
		.showImageOnLoading(R.drawable.default_patieng_avatar)
		.resetViewBeforeLoading(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true).build();

	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_appraise, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		imgAvatar = (ImageView)findViewById(R.id.imgAvatar);
		txtName = (TextView)findViewById(R.id.txtName);
		emptyView = findViewById(R.id.emptyView);
		listView = (ListView)findViewById(R.id.lvAppraise);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshLoadMoreListener(this);
		((TextView)findViewById(R.id.txtTitle)).setText("我的评价");
	}

	@Override
	protected void initData() {
		// If no "head" is stored, the empty URI makes the loader show the placeholder avatar.
		ImageLoader.getInstance().displayImage(
				TXShareFileUtil.getInstance().getString("head", ""), imgAvatar, options);
		txtName.setText(TXShareFileUtil.getInstance().getString("nickname", ""));
		adapter = new AppraiseAdapter(this);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void updateView() {
		super.updateView();
		// Resetting both values makes the reply replace the list instead of appending to it.
		lastid = 0;
		pageflag = 0;
		requestUserComments(false);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		switch (event.requestTag) {
		case "user_comments":
			hideLoading();
			// Ends whichever indicator is active as soon as the reply arrives, ahead of the
			// 10-second fallbacks set in onRefresh and onLoadMore.
			refreshLayout.finishRefresh(true);
			refreshLayout.finishLoadMore(true);

			Logger.o(new Exception(), "event : "+event.response);
			JSONObject response = (JSONObject)event.response;
			if(response != null) {
				MyCommentBean baseBean = new Gson().fromJson(response.toString(), MyCommentBean.class);
				if(baseBean.code == BaseBean.CODE_OK) {
					// Tests the state that was sent with the request. After a refresh (0/0) the
					// page replaces the list; after that reply pageflag is 1, so the next
					// load-more appends.
					if(lastid == 0 && pageflag == 0) {
						adapter.updateData(baseBean.data);
					} else {
						adapter.addData(baseBean.data);
					}
					// hasnext 0 means the server has no further page, so load-more is turned off
					// until a refresh resets it.
					refreshLayout.setNoMoreData(baseBean.hasnext == 0);
					lastid = baseBean.lastid;
					pageflag = 1;
				} else {
					TXToastUtil.getInstatnce().showMessage(baseBean.msg);
				}
			}
			break;
		}
	}
	
	private void requestUserComments(boolean isLoadMore) {
		RequestParams params = new RequestParams();
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		params.put("pageflag", pageflag);
		params.put("lastid", lastid);
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_USER_COMMENTS, params, "user_comments");
		// Pull gestures pass true because the refresh layout already shows its own indicator; only
		// the initial load uses the loading overlay.
		if(!isLoadMore) {
			showLoading();					
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyCommentBean.Comment comment = adapter.getItem(position);
		Intent intent = new Intent(this, DocotorDetailActivity.class);
		intent.putExtra("did", comment.did);
		startActivity(intent);
	}

	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
		Logger.o("debug", "onLoadMore, lastid : "+lastid+", pageflag : "+pageflag);
		requestUserComments(true);
		// Fallback that ends the load-more indicator after 10000 ms if no reply arrives; a reply
		// ends it earlier.
		refreshlayout.finishLoadMore(10000);
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// Back to the first page so the reply replaces the adapter contents.
		lastid = 0;
		pageflag = 0;
		Logger.o("debug", "onRefresh, lastid : "+lastid+", pageflag : "+pageflag);
		requestUserComments(true);
		// Fallback that ends the refresh after 10000 ms and marks it unsuccessful if no reply
		// arrives.
		refreshlayout.finishRefresh(10000, false);
	}
}
