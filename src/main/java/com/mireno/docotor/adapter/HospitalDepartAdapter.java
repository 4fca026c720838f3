/*
 * Feeds the small department grid inside a hospital detail category row, capping it at six cells.
 * When there are more than six departments, the sixth cell shows a "more" label in place of its
 * name. getItem still returns the sixth department for that cell.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.HospitalDetailBean.Department;

import java.util.List;

/**
 * 科室列表
 */
public class HospitalDepartAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Department> departmentList;

	public HospitalDepartAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
	}

	public class ViewHolder {
		public TextView txtName;
	}

	// shows at most 6 departments
	@Override
	public int getCount() {
		// For example, 9 departments give 6 cells, 4 give 4, and a null list gives none.
		return departmentList != null ?  (departmentList.size() > 6 ? 6 : departmentList.size()) : 0;
	}

	@Override
	public Department getItem(int position) {
		return departmentList != null ? departmentList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Department bean = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.department_grid_item, null);
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// the last visible cell becomes a "more" link when the list is cut off
		if (position == 5 && departmentList.size() > 6) {
			viewHolder.txtName.setText("更多>>");
		} else {
			viewHolder.txtName.setText(bean.cate_name);
		}
		return convertView;
	}
	
	public void updateData(List<Department> departmentList){
		this.departmentList = departmentList;
		notifyDataSetChanged();
	}

}
