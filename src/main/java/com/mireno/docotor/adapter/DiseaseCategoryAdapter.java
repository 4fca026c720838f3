/*
 * Backs a list of Disease entries, showing each one's content text in a disease_item row.
 * updateData replaces the list reference and notifies the view. Every count and item lookup reads
 * that same field, so the list shows no rows until the first updateData call.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.DiseaseTypeBean.Disease;

import java.util.List;

/**
 * 疾病列表
 */
public class DiseaseCategoryAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Disease> diseaseList;

	public DiseaseCategoryAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
	}

	public class ViewHolder {
		public TextView txtDisease;
	}

	@Override
	public int getCount() {
		return diseaseList != null ? diseaseList.size() : 0;
	}

	@Override
	public Disease getItem(int position) {
		return diseaseList != null ? diseaseList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Disease bean = getItem(position);
		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is offered. The holder saved in the tag
		// spares later binds the findViewById lookup.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.disease_item, null);
			viewHolder.txtDisease = (TextView) convertView.findViewById(R.id.txtDisease);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtDisease.setText(bean.content);
		return convertView;
	}
	
	public void updateData(List<Disease> diseaseList){
		// The list is held by reference, not copied, so later changes the caller makes to it reach
		// the screen only after another notify.
		this.diseaseList = diseaseList;
		notifyDataSetChanged();
	}

}
