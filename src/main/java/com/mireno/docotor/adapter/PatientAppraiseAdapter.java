/*
 * Binds patients' reviews of a doctor to list rows: patient avatar, masked name, star score, time
 * and review text. updateData sets the first page, and addData appends further pages before a
 * redraw. getView reuses rows through a ViewHolder tag and masks each name with hideName.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.docotor.R;
import com.mireno.docotor.model.DocotorDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者对医生的评价。The patient's name is masked as "X**", as the consultation screens do.
 */
public class PatientAppraiseAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<DocotorDetailBean.Comment> commentList;

	/**
	 * One patient placeholder is shared by all rows for empty, failing and loading avatars;
	 * resetting before loading keeps a reused row from showing the previous picture.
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
		public RatingBar ratingScore;
		public TextView txtTime;
		public TextView txtEvaluate;
	}

	public PatientAppraiseAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later addData calls append into it.
	 */
	public void updateData(List<DocotorDetailBean.Comment> list) {
		commentList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends a page. The argument must not be null, since addAll would throw.
	 */
	public void addData(List<DocotorDetailBean.Comment> list) {
		// Allows addData before updateData by starting from an empty list.
		if (commentList == null) {
			commentList = new ArrayList<DocotorDetailBean.Comment>();
		}
		commentList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public DocotorDetailBean.Comment getItem(int position) {
		return commentList != null ? commentList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DocotorDetailBean.Comment comment = getItem(position);
		ViewHolder mHolder;
		// The row's views are inflated and cached only the first time; reused rows take the holder
		// from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.patient_appraise_item, null);
			mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.ratingScore = (RatingBar) convertView.findViewById(R.id.ratingScore);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mHolder.txtEvaluate = (TextView) convertView.findViewById(R.id.txtEvaluate);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Each row's avatar URL comes from its own comment.
		ImageLoader.getInstance().displayImage(comment.head, mHolder.imgAvatar, options);
		mHolder.txtName.setText(hideName(comment.patient_name));
		// The score is drawn with the star count and step size of the layout's RatingBar.
		mHolder.ratingScore.setRating(comment.score);
		// time is a String and is shown as the server sends it.
		mHolder.txtTime.setText(comment.time);
		mHolder.txtEvaluate.setText(comment.evaluate);

		return convertView;
	}

	/**
	 * Keeps only the first character and appends two asterisks, so "Abc" becomes "A**"; a null or
	 * empty name becomes "**".
	 */
	private String hideName(String name) {
		return name != null && name.length() > 0 ? name.substring(0, 1) + "**" : "**";
	}
}
