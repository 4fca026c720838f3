/*
 * Shows a hospital's department categories, each row giving the category name and num_str above a
 * grid of up to six sub-departments served by HospitalDepartAdapter. A tap on a grid cell opens
 * HospitalDepartActivity with the hospital and the cell's pctid and ctid as extras. The hospital
 * comes from a static field shared by every instance of this adapter, so setHospitalBean has to
 * run before any cell can be tapped.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.HospitalDetailBean;
import com.mireno.docotor.model.HospitalDetailBean.Category;
import com.mireno.docotor.ui.HospitalDepartActivity;

import java.util.List;

/**
 * 医院详情 ：科室分类
 */
public class HospitalDetailAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Category> categoryList;
	private Context mContext;
	/**
	 * The field is static, so the last setHospitalBean call from any instance decides the hospital
	 * that every row sends.
	 */
	public static HospitalDetailBean hospitalBean;

	public HospitalDetailAdapter(Context context) {
		this.mContext=context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public class ViewHolder {
		public TextView txtDepartName;
		public TextView txtDocotorNum;
		public GridView gvDepartList;
	}

	@Override
	public int getCount() {
		return categoryList != null ? categoryList.size() : 0 ;
	}

	@Override
	public Category getItem(int position) {
		return categoryList != null ? categoryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Category bean = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.department_category_item, null);
			viewHolder.txtDepartName = (TextView) convertView.findViewById(R.id.txtDepartName);
			viewHolder.txtDocotorNum = (TextView) convertView.findViewById(R.id.txtDocotorNum);
			viewHolder.gvDepartList = (GridView) convertView.findViewById(R.id.gvDepartList);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtDepartName.setText(bean.cate_name);
		viewHolder.txtDocotorNum.setText(bean.num_str);
		// A fresh inner adapter and listener are attached on every bind, so a recycled row's grid
		// points at this row's category.
		final HospitalDepartAdapter adapter = new HospitalDepartAdapter(mContext);
		viewHolder.gvDepartList.setAdapter(adapter);
		viewHolder.gvDepartList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, HospitalDepartActivity.class);
				intent.putExtra("hospital", hospitalBean);
				// When the sixth cell shows the "more" label, getItem still returns the sixth
				// department, so that department's pctid and ctid are sent.
				intent.putExtra("pctid", adapter.getItem(position).pctid);
				intent.putExtra("ctid", adapter.getItem(position).ctid);
				mContext.startActivity(intent);
			}
		});
		adapter.updateData(bean.son);
		return convertView;
	}
	
	public void updateData(List<Category> categoryList){
		this.categoryList = categoryList;
		notifyDataSetChanged();
	}
	
	public void setHospitalBean(HospitalDetailBean hospitalBean){
		HospitalDetailAdapter.hospitalBean = hospitalBean;
	}

}
