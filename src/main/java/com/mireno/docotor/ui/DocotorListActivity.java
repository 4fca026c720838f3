/*
 * Shows a paged list of doctors for the category id passed in the intent, with two drop-down
 * panels that filter by hospital level and doctor position. findDocotor sends the current filters
 * and paging cursor, and onRecvNetworkResponse receives the reply under the tag docotor_list. That
 * handler either replaces or appends the rows, then advances the cursor. Pull-to-refresh,
 * load-more and picking a filter all reset or move that shared cursor before calling findDocotor
 * again. Row buttons open the doctor detail or the ask screen, and asking requires a stored phone.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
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
import com.mireno.docotor.adapter.DocotorListAdapter;
import com.mireno.docotor.adapter.LevelOrTitleAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.DocotorBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocotorListActivity extends AbsActivity implements AdapterView.OnItemClickListener, OnRefreshLoadMoreListener {

	private View emptyView;
	private ListView listView;
	private RefreshLayout refreshLayout;
	
	private DocotorListAdapter adapter;
	
	private ListView lvLevel, lvTitle;
	private TextView txtHospitalLevel, txtDocotorTitle;
	private View layoutLevel, layoutTitle;
	/**
	 * Track whether each filter panel is open. Every header tap and panel pick updates them
	 * together with the panels' visibility, so at most one is true after a header tap.
	 */
	private boolean isLevelExpand, isTitleExpand;
	private LevelOrTitleAdapter levelAdapter, titleAdapter;
	/**
	 * Current filter values, set from the name of the row picked in each panel. An empty string
	 * means no filter, and findDocotor then leaves the parameter out of the request.
	 */
	private String hospitalLeve = "";
	private String docotorTitle = "";
	
	/**
	 * Paging cursor sent with every request. Both are 0 for a first page. After each successful
	 * reply pageflag becomes 1 and lastid takes the server's lastid. The 0/0 pair is also how the
	 * response handler tells a fresh list from a next page.
	 */
	private int pageflag;
	private int lastid;
	
	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_docotor_list, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("title"));

		emptyView = findViewById(R.id.emptyView);
		listView = (ListView) findViewById(R.id.lvDocotor);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshLoadMoreListener(this);
		
		lvLevel = (ListView) findViewById(R.id.lvLevel);
		lvTitle = (ListView) findViewById(R.id.lvTitle);
		lvLevel.setOnItemClickListener(this);
		lvTitle.setOnItemClickListener(this);
		
		txtHospitalLevel = (TextView) findViewById(R.id.txtHospitalLevel);
		txtDocotorTitle = (TextView) findViewById(R.id.txtDocotorTitle);
		txtHospitalLevel.setOnClickListener(this);
		txtDocotorTitle.setOnClickListener(this);
		
		layoutLevel = findViewById(R.id.layoutLevel);
		layoutTitle = findViewById(R.id.layoutTitle);
	}

	@Override
	protected void initData() {
		adapter = new DocotorListAdapter(this, this);
		listView.setAdapter(adapter);
		
		levelAdapter = new LevelOrTitleAdapter(this);
		lvLevel.setAdapter(levelAdapter);
		// Panel rows come from the parcelable lists passed under the extras hospital and doctor.
		levelAdapter.updateData(getIntent().getParcelableArrayListExtra("hospital"));
		
		titleAdapter = new LevelOrTitleAdapter(this);
		lvTitle.setAdapter(titleAdapter);
		titleAdapter.updateData(getIntent().getParcelableArrayListExtra("doctor"));

		// The first load shows the blocking loading indicator, because the refresh layout is not
		// animating yet.
		findDocotor(false);
	}
	
	private void findDocotor(boolean silently) {
		RequestParams params = new RequestParams();
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		// The intent's disid extra is sent as the ctid parameter.
		params.put("ctid", getIntent().getStringExtra("disid"));
		if(!TextUtils.isEmpty(hospitalLeve)) {
			params.put("level", hospitalLeve);
		}
		if(!TextUtils.isEmpty(docotorTitle)) {
			params.put("position", docotorTitle);
		}
		params.put("pageflag", pageflag);
		params.put("lastid", lastid);
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_DOCOTOR_LIST, params, "docotor_list");
		// Pull gestures pass silently=true because the refresh layout draws its own indicator.
		// Only the initial load and filter picks show the loading dialog.
		if(!silently) {
			showLoading();			
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		switch(event.requestTag) {
		case "docotor_list":
			// Both refresh and load-more are ended before any parsing, so whichever gesture
			// started the request stops even if the body is null or carries an error code.
			hideLoading();
			refreshLayout.finishRefresh(true);
			refreshLayout.finishLoadMore(true);

			Logger.o(new Exception(), "event : " + event.response);
			JSONObject jsonObject = (JSONObject) event.response;
			if(jsonObject != null) {
				// Gson reads only the envelope fields (code, msg, hasnext, lastid). The rows are
				// read by hand from data.result, and a missing data or result leaves the list and
				// cursor unchanged.
				BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
				if(baseBean.code == BaseBean.CODE_OK) {
					jsonObject = jsonObject.optJSONObject("data"); if(jsonObject == null) break;
					JSONArray jsonArray = jsonObject.optJSONArray("result"); if(jsonArray == null) break;
					List<DocotorBean.Docotor> docotors = new ArrayList<DocotorBean.Docotor>();
					JSONObject item;
					for(int i = 0; i < jsonArray.length(); i++) {
						item = jsonArray.optJSONObject(i);
						DocotorBean.Docotor docotor = new DocotorBean.Docotor();
						// optString gives an empty string for any missing key, so a sparse row
						// still becomes a bean. The server's abstract field is stored in summary.
						docotor.did = item.optString("did");
						docotor.head = item.optString("head");
						docotor.ctid = item.optString("ctid");
						docotor.hid = item.optString("hid");
						docotor.position = item.optString("position");
						docotor.summary = item.optString("abstract");
						docotor.praise_rate = item.optString("praise_rate");
						docotor.doctor_name = item.optString("doctor_name");
						docotor.hospital_name = item.optString("hospital_name");
						docotors.add(docotor);
					}
					// For example, a filter pick sets lastid=0 and pageflag=0, so this reply
					// replaces the list. If the server then returns lastid 20, the next load-more
					// sends 20/1 and its rows are appended.
					if(lastid == 0 && pageflag == 0) {
						adapter.updateData(docotors);
					} else {
						adapter.addData(docotors);
					}
					// hasnext of 0 tells the layout there are no more pages, which stops further
					// load-more gestures from firing.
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

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.txtDocotorTitle:
			// Opening one panel closes the other and resets its arrow, so the two drop-downs never
			// show together.
			isTitleExpand = !isTitleExpand;
			if(isTitleExpand) {
				isLevelExpand = false;
				layoutLevel.setVisibility(View.GONE);
				txtHospitalLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
				layoutTitle.setVisibility(View.VISIBLE);
				txtDocotorTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_up), null);
			} else {
				layoutTitle.setVisibility(View.GONE);
				txtDocotorTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
			}
			break;
		case R.id.txtHospitalLevel:
			isLevelExpand = !isLevelExpand;
			if(isLevelExpand) {
				isTitleExpand = false;
				layoutTitle.setVisibility(View.GONE);
				txtDocotorTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
				layoutLevel.setVisibility(View.VISIBLE);
				txtHospitalLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_up), null);
			} else {
				layoutLevel.setVisibility(View.GONE);
				txtHospitalLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
			}
			break;
		case R.id.txtImageAsk:
			// A missing stored phone is treated as not logged in, and the login screen opens
			// instead.
			if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			// The clicked button's tag must hold its row position as an Integer, or this cast
			// fails.
			int position = (Integer) v.getTag();
			DocotorBean.Docotor docotor = adapter.getItem(position);
			Intent intent = new Intent(this, ImageAskActivity.class);
			intent.putExtra("did", docotor.did);
			// Both ask buttons open the same screen; type 1 marks an image ask and type 2 a phone
			// ask.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.txtPhoneAsk:
			if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			int position2 = (Integer) v.getTag();
			DocotorBean.Docotor docotor2 = adapter.getItem(position2);
			Intent intent2 = new Intent(this, ImageAskActivity.class);
			intent2.putExtra("did", docotor2.did);
			intent2.putExtra("type", 2);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch(adapterView.getId()) {
		case R.id.lvDocotor:
			DocotorBean.Docotor docotor = adapter.getItem(position);
			Intent intent = new Intent(this, DocotorDetailActivity.class);
			intent.putExtra("did", docotor.did);
			startActivity(intent);
			break;
		case R.id.lvLevel:
			// Clearing the flag keeps it in step with the hidden panel, so the next header tap
			// opens it again.
			isLevelExpand = false;
			layoutLevel.setVisibility(View.GONE);
			txtHospitalLevel.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
			hospitalLeve = levelAdapter.getItem(position).name;
			// A new filter restarts paging so the reply replaces the list instead of appending to
			// rows from the old filter.
			lastid = 0;
			pageflag = 0;
			findDocotor(false);
			break;
		case R.id.lvTitle:
			isTitleExpand = false;
			layoutTitle.setVisibility(View.GONE);
			txtDocotorTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.home_ico_down), null);
			docotorTitle = titleAdapter.getItem(position).name;
			lastid = 0;
			pageflag = 0;
			findDocotor(false);
		}
	}

	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
		Logger.o("debug", "onLoadMore, lastid : " + lastid + ", pageflag : " + pageflag);
		findDocotor(true);
		// Schedules a ten-second fallback finish. A reply arriving sooner ends load-more earlier
		// through onRecvNetworkResponse.
		refreshlayout.finishLoadMore(10000);
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// Resetting the cursor makes the reply replace the whole list. The ten-second finish below
		// is a fallback marked as failed in case no reply arrives.
		lastid = 0;
		pageflag = 0;
		Logger.o("debug", "onRefresh, lastid : " + lastid + ", pageflag : " + pageflag);
		findDocotor(true);
		refreshlayout.finishRefresh(10000, false);
	}
	
}
