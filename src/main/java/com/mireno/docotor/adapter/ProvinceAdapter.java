package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.AreaBean;

import java.util.List;

/**
 * Plain list of province names with one highlighted row; the cities of the highlighted province
 * go to CityAdapter. Rows use city_list_item, as CityAdapter does.
 */
public class ProvinceAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<AreaBean.Province> provinceList;

	/**
	 * Index of the highlighted province, -1 while none is.
	 */
	private int selection = -1;

	public class ViewHolder {
		public TextView txtName;
	}

	public ProvinceAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void updateData(List<AreaBean.Province> list) {
		provinceList = list;
		this.notifyDataSetChanged();
	}

	public void setSelection(int position) {
		selection = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return provinceList != null ? provinceList.size() : 0;
	}

	@Override
	public AreaBean.Province getItem(int position) {
		return provinceList != null ? provinceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AreaBean.Province province = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.city_list_item, null);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.txtName.setText(province.provinceName);
		// Both colours are set because rows are recycled.
		if (position == selection) {
			mHolder.txtName.setTextColor(Color.parseColor("#ff52a7ff"));
		} else {
			mHolder.txtName.setTextColor(Color.parseColor("#ff666666"));
		}

		return convertView;
	}
}
