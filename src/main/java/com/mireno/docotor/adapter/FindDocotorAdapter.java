/*
 * Lists the department categories for the find-doctor screen, each row showing a category's
 * content and doctor count above a grid of its sub-departments. Every bind gives the row's grid a
 * fresh DepartmentAdapter filled from the category's son list. A tap on a grid cell opens
 * FindDocotorByDiseaseActivity with that cell's pctid and ctid as extras.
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
import com.mireno.docotor.model.FindDocotorBean.Category;
import com.mireno.docotor.ui.FindDocotorActivity;
import com.mireno.docotor.ui.FindDocotorByDiseaseActivity;

import java.util.List;

/**
 * 找专家 ： 科室列表
 */
public class FindDocotorAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Category> categoryList;
	private FindDocotorActivity mContext;

	public FindDocotorAdapter(Context context) {
		// The context must be a FindDocotorActivity, or this cast throws; it is kept so the grid
		// clicks can start the next activity.
		mContext=(FindDocotorActivity)context;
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
		viewHolder.txtDepartName.setText(bean.content);
		viewHolder.txtDocotorNum.setText(bean.doctor_num);
		// A new inner adapter and listener are attached on every bind, recycled rows included, so
		// the click handler reads from the adapter that matches this row's category.
		final DepartmentAdapter adapter = new DepartmentAdapter(mContext);
		viewHolder.gvDepartList.setAdapter(adapter);
		viewHolder.gvDepartList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Inside the listener, position is the tapped grid cell and not the outer row; it
				// shadows the outer parameter.
				Intent intent = new Intent(mContext, FindDocotorByDiseaseActivity.class);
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

}
