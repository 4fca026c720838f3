/*
 * Backs a menu list of Kind entries from the hospital detail model, showing each cate_name in the
 * same disease_item row layout used for diseases. The list stays empty until updateData supplies
 * entries; that call swaps the reference and refreshes the attached view.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.HospitalDetailBean.Kind;

import java.util.List;

/**
 * 疾病分类菜单
 */
public class DiseaseKindAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Kind> diseaseList;

	public DiseaseKindAdapter(Context context) {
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
	public Kind getItem(int position) {
		return diseaseList != null ? diseaseList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Kind bean = getItem(position);
		ViewHolder viewHolder = null;
		// A row is inflated only when nothing is offered for reuse. Otherwise the holder stored in
		// the tag gives direct access to the text view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.disease_item, null);
			viewHolder.txtDisease = (TextView) convertView.findViewById(R.id.txtDisease);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtDisease.setText(bean.cate_name);
		return convertView;
	}
	
	public void updateData(List<Kind> diseaseList){
		// The caller's list object is kept as is, so edits made to it afterwards appear only after
		// the view is notified again.
		this.diseaseList = diseaseList;
		notifyDataSetChanged();
	}

}
