/*
 * Lists top-level disease categories as plain name rows, showing each DiseaseTypeBean.Category's
 * content text. updateData swaps the list and redraws, and rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.DiseaseTypeBean;

import java.util.List;

public class DepartListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<DiseaseTypeBean.Category> categoryList;
	
	public class ViewHolder {
		public TextView txtName;
	}
	
	public DepartListAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void updateData(List<DiseaseTypeBean.Category> list) {
		categoryList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The list is null before the first updateData; the count is then zero and getView is not
		// called.
		return categoryList != null ? categoryList.size() : 0;
	}

	@Override
	public DiseaseTypeBean.Category getItem(int position) {
		return categoryList != null ? categoryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DiseaseTypeBean.Category category = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.depart_list_item, null);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only content is shown; the category's son list is not used by this adapter.
		mHolder.txtName.setText(category.content);
			
		return convertView;
		
	}

	
}
