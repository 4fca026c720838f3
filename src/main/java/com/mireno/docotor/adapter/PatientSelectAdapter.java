package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.DocotorPatientBean;

import java.util.List;

/**
 * 扫码后选择要绑定给医生的患者：单选。
 */
public class PatientSelectAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<DocotorPatientBean.Patient> patientList;

	/**
	 * Index of the chosen patient, -1 while none is chosen (SelectPatientActivity tests for -1).
	 */
	private int selectionPosition = -1;

	public class ViewHolder {
		public TextView txtName;
		public RadioButton rbSelect;
	}

	public PatientSelectAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself and clears the selection, since the list is reloaded on every
	 * resume and may have changed.
	 */
	public void updateData(List<DocotorPatientBean.Patient> list) {
		patientList = list;
		selectionPosition = -1;
		this.notifyDataSetChanged();
	}

	public void setSelectionPosition(int position) {
		selectionPosition = position;
		this.notifyDataSetChanged();
	}

	public int getSelectionPosition() {
		return selectionPosition;
	}

	@Override
	public int getCount() {
		return patientList != null ? patientList.size() : 0;
	}

	@Override
	public DocotorPatientBean.Patient getItem(int position) {
		return patientList != null ? patientList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DocotorPatientBean.Patient patient = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.patient_select_item, null);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.rbSelect = (RadioButton) convertView.findViewById(R.id.rbSelect);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.txtName.setText(patient.name);
		// The radio button only shows the state; the row click goes to the activity.
		mHolder.rbSelect.setChecked(position == selectionPosition);
		if (position == selectionPosition) {
			mHolder.txtName.setTextColor(Color.parseColor("#ff52a7ff"));
		} else {
			mHolder.txtName.setTextColor(Color.parseColor("#ff666666"));
		}

		return convertView;
	}
}
