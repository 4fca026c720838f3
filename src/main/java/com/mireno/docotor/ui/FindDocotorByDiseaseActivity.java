/*
 * Shows a two-level category list next to a list of diseases, and opens a doctor list for the
 * disease the user taps. initData passes the optional "pctid"/"ctid" intent extras to
 * DepartCategoryAdapter as the initial selection, then requests the category data with the stored
 * token under the tag "find_disease". When that response arrives, it fills the category adapter,
 * expands the selected group and loads the selected child's `son` list into the disease list.
 * Group and child clicks move the selection held by categoryAdapter and reload the disease list. A
 * disease tap reads the last parsed response in `bean`, so it relies on that response having
 * arrived.
 */
package com.mireno.docotor.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mireno.android.activity.AbsActivity;
import com.mireno.android.event.TXNetworkEvent;
import com.mireno.android.utils.TXShareFileUtil;
import com.mireno.android.utils.TXToastUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.adapter.DepartCategoryAdapter;
import com.mireno.docotor.adapter.DiseaseCategoryAdapter;
import com.mireno.docotor.model.BaseBean;
import com.mireno.docotor.model.DiseaseTypeBean;
import com.mireno.docotor.util.InterfaceManager;
import com.mireno.docotor.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class FindDocotorByDiseaseActivity extends AbsActivity implements AdapterView.OnItemClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	private ExpandableListView expandableListView;
	private DepartCategoryAdapter categoryAdapter;

	private ListView lvDisease;
	private DiseaseCategoryAdapter diseaseAdapter;

	/**
	 * Last parsed "find_disease" response; replaced on every response whatever its code, null
	 * until the first one arrives, and read by onItemClick for the hospital and doctor lists.
	 */
	private DiseaseTypeBean bean;

	@Override
	public void beforeSetContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_find_docotor_by_disease, null);
	}

	@Override
	protected void initView() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.txtSearch).setOnClickListener(this);

		expandableListView = (ExpandableListView) findViewById(R.id.elvCategory);
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnGroupClickListener(this);
		expandableListView.setOnChildClickListener(this);

		lvDisease = (ListView) findViewById(R.id.lvDisease);
		lvDisease.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		categoryAdapter = new DepartCategoryAdapter(FindDocotorByDiseaseActivity.this);
		// The ids are handed over before any data exists; the adapter keeps them and later reports
		// the selection as positions through getGroupSelection/getChildSelection.
		if (getIntent().hasExtra("pctid")) {
			categoryAdapter.setGroupSelectionCtid(getIntent().getStringExtra("pctid"));
		}
		if (getIntent().hasExtra("ctid")) {
			categoryAdapter.setChildSelectionCtid(getIntent().getStringExtra("ctid"));
		}
		expandableListView.setAdapter(categoryAdapter);

		diseaseAdapter = new DiseaseCategoryAdapter(FindDocotorByDiseaseActivity.this);
		lvDisease.setAdapter(diseaseAdapter);

		// Runs after both adapters are attached, because the response handler writes into both of
		// them.
		findDocotor();
	}

	private void findDocotor() {
		RequestParams params = new RequestParams();
		// With no stored token, an empty string is sent.
		params.put("token", TXShareFileUtil.getInstance().getString("token", ""));
		params.put("type", "list");
		InterfaceManager.makeGetRequest(InterfaceManager.INTERFACE_FIND_DEPARTMENT, params, "find_disease");
		showLoading();
	}

	@Override
	public void onRecvNetworkResponse(TXNetworkEvent event) {
		// Only the "find_disease" tag is handled; other tags fall through untouched.
		switch (event.requestTag) {
			case "find_disease":
				hideLoading();
				Logger.o(new Exception(), "event : " + event.response);
				// A null response only hides the loading indicator, with no message and no data
				// change.
				JSONObject data = (JSONObject) event.response;
				if (data != null) {
					bean = new Gson().fromJson(data.toString(), DiseaseTypeBean.class);
					if (bean.code == BaseBean.CODE_OK) {
						categoryAdapter.updateData(bean.data.category);
						// Expands the group at the current selection, which is the pre-selection
						// from the extras when one was given.
						expandableListView.expandGroup(categoryAdapter.getGroupSelection());
						categoryAdapter.setGroupSelection(categoryAdapter.getGroupSelection());
						categoryAdapter.setChildSelection(categoryAdapter.getChildSelection());
						// If the selected child exists, its `son` list fills the disease list; if
						// getChild returns null, null is passed and the disease list gets no
						// entries from this child.
						diseaseAdapter.updateData(categoryAdapter.getChild(categoryAdapter.getGroupSelection(), categoryAdapter.getChildSelection()) != null ? categoryAdapter.getChild(categoryAdapter.getGroupSelection(), categoryAdapter.getChildSelection()).son : null);
					} else {
						TXToastUtil.getInstatnce().showMessage(bean.msg);
					}
				}
				break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBack:
				finish();
				break;

			case R.id.txtSearch:
				// Search needs a stored phone; when none is stored, the login screen opens
				// instead.
				if (TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("phone", ""))) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					startActivity(new Intent(FindDocotorByDiseaseActivity.this, SearchActivity.class));
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The category comes from the selected group, not from the clicked child, while the
		// disease's own ctid goes out as "disid".
		DiseaseTypeBean.Disease disease = diseaseAdapter.getItem(position);
		DiseaseTypeBean.Category category = categoryAdapter.getGroup(categoryAdapter.getGroupSelection());

		Intent intent = new Intent(FindDocotorByDiseaseActivity.this, DocotorListActivity.class);
		intent.putExtra("ctid", category.ctid);
		intent.putExtra("disid", disease.ctid);
		intent.putExtra("level", disease.level);
		intent.putExtra("position", disease.position);
		intent.putExtra("title", disease.content);
		// The raw ArrayList cast only works if the parsed lists are ArrayList instances at
		// runtime; any other List type throws ClassCastException here.
		intent.putParcelableArrayListExtra("hospital", (ArrayList) bean.data.hospital);
		intent.putParcelableArrayListExtra("doctor", (ArrayList) bean.data.doctor);
		startActivity(intent);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		categoryAdapter.setGroupSelection(groupPosition);
		categoryAdapter.setChildSelection(childPosition);
		diseaseAdapter.updateData(categoryAdapter.getChild(groupPosition, childPosition) != null ? categoryAdapter.getChild(groupPosition, childPosition).son : null);

		// Returning false leaves the click to the widget's default handling after the selection
		// change.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		categoryAdapter.setGroupSelection(groupPosition);
		// A group click always resets the child selection to 0 and toggles expansion itself. For
		// example, clicking expanded group 2 collapses it and empties the disease list, while
		// clicking collapsed group 2 expands it and shows child 0's `son` list.
		categoryAdapter.setChildSelection(0);
		if (expandableListView.isGroupExpanded(groupPosition)) {
			expandableListView.collapseGroup(groupPosition);
			diseaseAdapter.updateData(null);
		} else {
			expandableListView.expandGroup(groupPosition);
			diseaseAdapter.updateData(categoryAdapter.getChild(groupPosition, 0) != null ? categoryAdapter.getChild(groupPosition, 0).son : null);
		}
		// Returning true stops ExpandableListView from toggling the group again, which would undo
		// the toggle above.
		return true;
	}

}
