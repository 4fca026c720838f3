/*
 * Main screen with four tabs: a CustomViewPager of fragments from HomeFragmentAdapter kept in step
 * with a FragmentTabHost. The tabs are built from the title and icon arrays. A page swipe selects
 * the matching tab, and a tab change sets the matching page, so each listener mirrors its change
 * onto the other widget. initData reads the push-click content of the launch intent and opens
 * MessageActivity for message types other than 0 and 1. Each updateView sends the push token to
 * the server when a user is logged in.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.view.CustomViewPager;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.HomeFragmentAdapter;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AbsActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	private CustomViewPager viewPager;
	private FragmentTabHost tabHost;
	private LayoutInflater layoutInflater;
	private PagerAdapter pageAdapter;

	/**
	 * Indexed by page position in the tab loop, so it must follow HomeFragmentAdapter's page
	 * order, and getCount must not exceed the four entries here and in mImageViewArray.
	 */
	private int[] mTitleArray = new int[]{
			R.string.home_tab_home,
			R.string.home_tab_docotor,
			R.string.home_tab_knowleage,
			R.string.home_tab_mine};

	private int[] mImageViewArray = new int[]{
			R.drawable.tab_home,
			R.drawable.tab_docotor,
			R.drawable.tab_knowleage,
			R.drawable.tab_mine};

	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_home, null);
	}

	@Override
	protected void initView() {
		viewPager = (CustomViewPager) findViewById(R.id.pager);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		pageAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pageAdapter);
		viewPager.addOnPageChangeListener(this);
		// Three offscreen pages plus the current one keeps all four fragments alive while
		// switching.
		viewPager.setOffscreenPageLimit(3);

		layoutInflater = getLayoutInflater();
		// setup must run before addTab. android.R.id.tabcontent is only a placeholder content,
		// because the pages are shown by the ViewPager.
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		tabHost.setOnTabChangedListener(this);

		for (int i = 0; i < pageAdapter.getCount(); i++) {
			// Tab ids are the title strings, which is why onTabChanged switches pages by
			// getCurrentTab rather than by id.
			tabHost.addTab(tabHost.newTabSpec(getString(mTitleArray[i])).setIndicator(getTabItemView(i)).setContent(android.R.id.tabcontent));
			tabHost.getTabWidget().setDividerDrawable(null);
		}
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_layout, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(mTitleArray[index]);

		return view;
	}

	@Override
	protected void initData() {
		XGPushClickedResult clickedResult = new XGPushClickedResult();
		// Parses the launch intent; when the activity was not opened from a push, the custom
		// content is null or empty and nothing below runs.
		clickedResult.parseIntent(getIntent());
		Logger.o(new Exception(), clickedResult.toString());
		String custom = clickedResult.getCustomContent();
		if(custom!=null && custom.length()!= 0){
			try {
				JSONObject json = new JSONObject(custom);
				// optInt returns 0 when "type" is missing, so such content opens nothing; for
				// example, {"type":2} opens MessageActivity.
				int type = json.optInt("type");

				switch (type){
					case 0:
					case 1:
						break;
					default:
						startActivity(new Intent(this,MessageActivity.class));
						break;
				}

				Logger.o(new Exception(), "custom content : " + custom);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void updateView() {
		super.updateView();

		updatePushId();
	}

	private void updatePushId() {
		// Both a stored phone, used as the logged-in marker, and a token from XGPushConfig are
		// required; otherwise no request is sent.
		if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", "")) && !TextUtils.isEmpty(XGPushConfig.getToken(this))) {
			RequestParams params = new RequestParams();
			params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
			params.put("push_id", XGPushConfig.getToken(this));
			InterfaceManager.makePostRequest(InterfaceManager.INTERFACE_UPDATE_PUSHID, params, "push_id");
		}
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		// The server's reply to the push id update is only logged.
		if ("push_id".equals(event.requestTag)) {
			Logger.o(new Exception(), "event : " + event.toString());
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
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Logger.o(new Exception(), "position : " + position);
		tabHost.setCurrentTab(position);
		// CustomViewPager.setScanScroll gets false only on page index 2 and true on the other
		// pages.
		viewPager.setScanScroll(position != 2);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onTabChanged(String tabId) {
		Logger.o(new Exception(), "tabId : " + tabId);
		// Moves the pager to the tab's index, keeping the two widgets in step after a tab tap.
		viewPager.setCurrentItem(tabHost.getCurrentTab());
	}
}
