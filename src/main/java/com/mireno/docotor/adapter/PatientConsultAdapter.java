/*
 * Binds consultation questions to patient_consult_item rows: an avatar loaded asynchronously
 * through the shared ImageLoader, the title, the condition text, a type label chosen from otype,
 * and the time. updateData replaces the backing list and addData appends pages to it, and both
 * then refresh the list view. getCount and getItem treat a missing list as empty. Rows are
 * recycled through a ViewHolder stored in each view's tag.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.mireno.docotor.model.DocotorDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者的问诊：标题、病情、问诊类型和时间。Row clicks are handled by the hosting screen, which opens
 * ConsultDetailActivity with the row's oiid.
 */
public class PatientConsultAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<DocotorDetailBean.Question> questionList;

	/**
	 * Display options shared by every row: the default patient avatar covers loading, failures and
	 * empty URLs, and resetViewBeforeLoading clears a recycled row's old avatar so the previous
	 * patient does not flash up.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_patieng_avatar)
			.showImageOnFail(R.drawable.default_patieng_avatar)
			.showImageOnLoading(R.drawable.default_patieng_avatar)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	/**
	 * Caches a row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	public class ViewHolder {
		public ImageView imgAvatar;
		public TextView txtTitle;
		public TextView txtInfo;
		public TextView txtType;
		public TextView txtTime;
	}

	public PatientConsultAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later addData calls append into it.
	 */
	public void updateData(List<DocotorDetailBean.Question> list) {
		questionList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends a page. The argument must not be null, since addAll would throw.
	 */
	public void addData(List<DocotorDetailBean.Question> list) {
		// Creates a fresh list when none is held yet; once updateData has supplied a list, new
		// pages go into that caller-owned list.
		if (questionList == null) {
			questionList = new ArrayList<DocotorDetailBean.Question>();
		}
		questionList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return questionList != null ? questionList.size() : 0;
	}

	@Override
	public DocotorDetailBean.Question getItem(int position) {
		return questionList != null ? questionList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DocotorDetailBean.Question question = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();

			// Inflating with a null parent drops the layout parameters declared on the row's root
			// in the XML.
			convertView = layoutInflater.inflate(R.layout.patient_consult_item, null);
			mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			mHolder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
			mHolder.txtType = (TextView) convertView.findViewById(R.id.txtType);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

			convertView.setTag(mHolder);
		} else {
			// A recycled view always carries a holder, because every row inflated above gets one
			// before it is returned.
			mHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(question.head, mHolder.imgAvatar, options);
		mHolder.txtTitle.setText(question.title);
		mHolder.txtInfo.setText(question.ask_info);
		// Each of otype 1, 2 and 3 has its own label. Any other value, such as 0, blanks the label
		// so a recycled row does not keep the previous row's text.
		switch (question.otype) {
		case 1:
			mHolder.txtType.setText("图文问诊");
			break;
		case 2:
			mHolder.txtType.setText("电话问诊");
			break;
		case 3:
			mHolder.txtType.setText("免费问诊");
			break;
		default:
			mHolder.txtType.setText("");
			break;
		}
		// time is a String and is shown as the server sends it.
		mHolder.txtTime.setText(question.time);

		return convertView;
	}
}
