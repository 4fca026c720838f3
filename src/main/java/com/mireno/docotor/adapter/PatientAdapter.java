/*
 * Binds the user's saved patients to list rows that show name, sex, age and a marker for the
 * default patient. updateData replaces the list and redraws, and getView reuses inflated rows
 * through a ViewHolder tag.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.PatientBean;

import java.util.List;

/**
 * 患者管理列表：姓名、性别、年龄，默认患者带标记。Row clicks are handled by PatientManagerActivity.
 */
public class PatientAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<PatientBean.Patient> patientList;

	public class ViewHolder {
		public TextView txtName;
		public TextView txtSex;
		public TextView txtAge;
		public TextView txtDefault;
	}

	public PatientAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void updateData(List<PatientBean.Patient> list) {
		patientList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// No list means zero rows, so the list can be shown before data arrives.
		return patientList != null ? patientList.size() : 0;
	}

	@Override
	public PatientBean.Patient getItem(int position) {
		return patientList != null ? patientList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PatientBean.Patient patient = getItem(position);
		ViewHolder mHolder;
		// A new row inflates patient_item once and caches its text views; a reused row reads them
		// back from its tag.
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.patient_item, null);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtSex = (TextView) convertView.findViewById(R.id.txtSex);
			mHolder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			mHolder.txtDefault = (TextView) convertView.findViewById(R.id.txtDefault);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.txtName.setText(patient.name);
		// Same reading as PatientDetailActivity: 1 is 女, anything else 男.
		mHolder.txtSex.setText(patient.sex == 1 ? "女" : "男");
		// The age is joined to 岁, so 30 shows as 30岁.
		mHolder.txtAge.setText(patient.age + "岁");
		// Only is_default 1 shows the marker, and any other value sets GONE, so a reused row
		// doesn't keep another patient's marker.
		mHolder.txtDefault.setVisibility(patient.is_default == 1 ? View.VISIBLE : View.GONE);

		return convertView;
	}
}
