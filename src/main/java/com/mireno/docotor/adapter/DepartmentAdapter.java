/*
 * Fills a department grid of at most six cells from FindDocotorBean.Department items. When there
 * are more departments than fit, the sixth cell shows a more label instead of its department.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.FindDocotorBean;

import java.util.List;

public class DepartmentAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<FindDocotorBean.Department> departmentList;
	
	public class ViewHolder {
		public TextView txtName;
	}
	
	public DepartmentAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void updateData(List<FindDocotorBean.Department> list) {
		departmentList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Caps the cell count at six: 4 departments give 4 cells, 9 give 6.
		return departmentList != null ? (departmentList.size() <= 6 ? departmentList.size() : 6) : 0;
	}

	@Override
	public FindDocotorBean.Department getItem(int position) {
		return departmentList != null ? departmentList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FindDocotorBean.Department department = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.department_grid_item, null);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// The more label replaces position 5 only when the list holds more than six. For example,
		// 9 departments show items 0 to 4 plus the label, while exactly 6 show all six names. The
		// department fetched for that cell is then ignored.
		if(position == 5 && departmentList.size() > 6) {
			mHolder.txtName.setText("更多>>");
		} else {
			mHolder.txtName.setText(department.content);
		}
			
		return convertView;
		
	}

	
}
