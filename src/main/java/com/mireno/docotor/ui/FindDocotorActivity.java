/*
 * Entry screen for finding a doctor. On start it fetches a summary with the stored token under the
 * tag find_docotor. The reply fills the disease and hospital counts and the category list. Header
 * buttons lead to the message centre web page, search, and the disease and hospital lists, and
 * search requires a stored phone number.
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
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.FindDocotorAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.FindDocotorBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import org.json.JSONObject;

public class FindDocotorActivity extends AbsActivity implements AdapterView.OnItemClickListener {

	private TextView txtDiseaseNum, txtHospitalNum;
	
	private ListView listView;
	private FindDocotorAdapter adapter;

	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_find_docotor, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMsg).setOnClickListener(this);
		findViewById(R.id.txtSearch).setOnClickListener(this);
		findViewById(R.id.layoutDisease).setOnClickListener(this);
		findViewById(R.id.layoutHospital).setOnClickListener(this);
		
		txtDiseaseNum = (TextView) findViewById(R.id.txtDiseaseNum);
		txtHospitalNum = (TextView) findViewById(R.id.txtHospitalNum);
		
		listView = (ListView) findViewById(R.id.lvDepart);
	}

	@Override
	protected void initData() {
		adapter = new FindDocotorAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// The summary is requested once, when the activity initialises, and is shown with the
		// blocking loading indicator.
		findDocotor();
	}
	
	private void findDocotor() {
		RequestParams params = new RequestParams();
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_FIND_DOCOTOR, params, "find_docotor");
		showLoading();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		switch(event.requestTag) {
		case "find_docotor":
			// The loading indicator is hidden first, so it also goes away when the body is null
			// and nothing is shown.
			hideLoading();
			Logger.o(new Exception(), "event : " + event.response);
			JSONObject jsonObject = (JSONObject) event.response;
			if(jsonObject != null) {
				// Unlike the doctor list, the whole reply is parsed by Gson into one bean,
				// including data and its categoryList.
				FindDocotorBean findDocotorBean = new Gson().fromJson(jsonObject.toString(), FindDocotorBean.class);
				// On success the two counters and the list are filled from data. Otherwise the
				// server's msg is shown and the views keep their previous contents.
				if(findDocotorBean.code == BaseBean.CODE_OK) {
					txtDiseaseNum.setText(findDocotorBean.data.disease_num);
					txtHospitalNum.setText(findDocotorBean.data.hospital_num);
					adapter.updateData(findDocotorBean.data.categoryList);
				} else {
					TXToastUtil.getInstatnce().showMessage(findDocotorBean.msg);
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgMsg:
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("webview_title", "消息中心");
			// The web page address is built from the service base address, and the stored token is
			// appended as a query parameter.
			intent.putExtra("webview_url", InterfaceManager.INTERFACE_ADDRESS + "wechat/#/sys-msg?platform=app&vuetoken=" + TXShareFileUtil.getInstance().getString("token", ""));
			startActivity(intent);
			break;
		case R.id.txtSearch:
			// Search is gated on a stored phone. Without one the login screen opens instead.
			if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.layoutDisease:
			// The disease and hospital entries open their screens without passing any extras.
			startActivity(new Intent(this, FindDocotorByDiseaseActivity.class));
			break;
		case R.id.layoutHospital:
			startActivity(new Intent(this, HospitalListActivity.class));
			break;
		}
	}
	
}
