/*
 * Binds the user's own consultation reviews to list rows: doctor avatar, name and title,
 * consultation type, usage status, star score, review text and date. updateData sets the first
 * page, addData appends later ones, and each is followed by a redraw. The date is read from
 * createtime with Long.valueOf, so that string must hold an integer; 86400 becomes 86,400,000 ms
 * before it is formatted to year, month and day.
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
import com.mireno.android.utils.TXTimeUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.MyCommentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评价：每行一次问诊的医生、类型、评分和评价。Row clicks are handled by AppraiseActivity.
 */
public class AppraiseAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<MyCommentBean.Comment> commentList;

	/**
	 * Options shared by all rows. The doctor placeholder shows while loading, on failure and for
	 * an empty URL, and resetViewBeforeLoading keeps a reused row from showing the previous
	 * avatar.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_docotor_avatar)
			.showImageOnFail(R.drawable.default_docotor_avatar)
			.showImageOnLoading(R.drawable.default_docotor_avatar)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	public class ViewHolder {
		public ImageView imgAvatar;
		public TextView txtName;
		public TextView txtTitle;
		public TextView txtType;
		public TextView txtStatus;
		public RatingBar ratingScore;
		public TextView txtEvaluate;
		public TextView txtTime;
	}

	public AppraiseAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later addData calls append into it.
	 */
	public void updateData(List<MyCommentBean.Comment> list) {
		commentList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends a page. The argument must not be null, since addAll would throw.
	 */
	public void addData(List<MyCommentBean.Comment> list) {
		// Starts an empty list when addData comes before any updateData.
		if (commentList == null) {
			commentList = new ArrayList<MyCommentBean.Comment>();
		}
		commentList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public MyCommentBean.Comment getItem(int position) {
		return commentList != null ? commentList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyCommentBean.Comment comment = getItem(position);
		ViewHolder mHolder;
		// The first use of a row view inflates it and caches its children in a holder; a reused
		// row reads the holder back from its tag.
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.appraise_item, null);
			mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			mHolder.txtType = (TextView) convertView.findViewById(R.id.txtType);
			mHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
			mHolder.ratingScore = (RatingBar) convertView.findViewById(R.id.ratingScore);
			mHolder.txtEvaluate = (TextView) convertView.findViewById(R.id.txtEvaluate);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(comment.doctor_head, mHolder.imgAvatar, options);
		mHolder.txtName.setText(comment.doctor_name);
		mHolder.txtTitle.setText(comment.department + " " + comment.position);
		// Type 1 is picture-and-text, 2 is phone and 3 is free; other values give an empty label,
		// which also wipes a reused row's old text.
		switch (comment.type) {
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
		// Status 0 is unused, 1 is used and 2 is reviewed; unknown codes clear the label.
		switch (comment.status) {
		case 0:
			mHolder.txtStatus.setText("未使用");
			break;
		case 1:
			mHolder.txtStatus.setText("已使用");
			break;
		case 2:
			mHolder.txtStatus.setText("已评价");
			break;
		default:
			mHolder.txtStatus.setText("");
			break;
		}
		// The score is drawn with the star count and step size set on appraise_item's RatingBar.
		mHolder.ratingScore.setRating(comment.score);
		mHolder.txtEvaluate.setText(comment.evaluate);
		// createtime is seconds since the epoch in a String, read as BalanceAdapter reads its own.
		mHolder.txtTime.setText(TXTimeUtil.convert2StringYMD(Long.valueOf(comment.createtime) * 1000L));

		return convertView;
	}
}
