/*
 * Shows AreaBean.City entries as single name rows; updateData replaces the list and redraws, and
 * getView reuses rows through a ViewHolder kept in the view tag.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.AreaBean;

import java.util.List;

public class CityAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<AreaBean.City> cityList;
	
	public class ViewHolder {
		public TextView txtName;
	}
	
	public CityAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void updateData(List<AreaBean.City> list) {
		cityList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list, before the first updateData, counts as empty, so the AdapterView draws
		// nothing.
		return cityList != null ? cityList.size() : 0;
	}

	@Override
	public AreaBean.City getItem(int position) {
		return cityList != null ? cityList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The city name is rebound on every call, so a reused row never keeps an old name.
		AreaBean.City city = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.city_list_item, null);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.txtName.setText(city.cityName);
			
		return convertView;
		
	}

	
}
