/*
 * Binds patient records to patient_data_item rows, each with an asynchronously loaded avatar and a
 * name whose colour marks the single chosen row. The selection index lives here:
 * setSelectionPosition stores it and redraws, getSelectionPosition reads it back for the hosting
 * screen, and updateData resets it to -1 along with the new list. getView compares each row's
 * position with that index, so the highlight follows positions, not patients.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.docotor.R;
import com.mireno.docotor.model.ConsultDataBean;

import java.util.List;

/**
 * 问诊表单里横向的患者条：头像和姓名，选中的姓名高亮。
 */
public class PatientDataAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<ConsultDataBean.PatientInfo> patientList;

	/**
	 * Index of the chosen patient, -1 while none is chosen (ImageAskActivity tests for -1).
	 */
	private int selectionPosition = -1;

	/**
	 * Same avatar options as the other patient lists: the default avatar covers loading, failures
	 * and empty URLs, and a recycled row is reset before its new image loads.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_patieng_avatar)
			.showImageOnFail(R.drawable.default_patieng_avatar)
			.showImageOnLoading(R.drawable.default_patieng_avatar)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	public class ViewHolder {
		public ImageView imgAvatar;
		public TextView txtName;
	}

	public PatientDataAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself and clears the selection, since a reloaded list may hold other
	 * patients at the old position.
	 */
	public void updateData(List<ConsultDataBean.PatientInfo> list) {
		patientList = list;
		selectionPosition = -1;
		this.notifyDataSetChanged();
	}

	/**
	 * Any int is stored without a range check, and a value outside 0..getCount()-1 simply
	 * highlights no row. The whole list is redrawn, which is how the previous highlight gets
	 * removed.
	 */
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
	public ConsultDataBean.PatientInfo getItem(int position) {
		return patientList != null ? patientList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getItem would return null for a missing list, but getCount is then 0, so no row is
		// requested.
		ConsultDataBean.PatientInfo patient = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.patient_data_item, null);
			mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(patient.head, mHolder.imgAvatar, options);
		mHolder.txtName.setText(patient.name);
		// Both branches set a colour because recycled rows keep their last one. With a selection
		// of 2, only the row at position 2 gets the highlight colour and every other row gets the
		// default colour.
		if (position == selectionPosition) {
			mHolder.txtName.setTextColor(Color.parseColor("#ff52a7ff"));
		} else {
			mHolder.txtName.setTextColor(Color.parseColor("#ff666666"));
		}

		return convertView;
	}
}
