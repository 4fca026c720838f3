/*
 * Feeds a list of followed doctors to an AdapterView, one row per MyAttentionBean.Attention,
 * showing the avatar, name, department and position, hospital and grade, and praise rate.
 * updateData replaces the backing list and addData appends a page to it, and both trigger a
 * redraw. getView binds each row through a ViewHolder cached in the row's tag. The hosting
 * AbsActivity receives clicks on each row's cancel label and can read the row index from that
 * label's tag.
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
import com.mireno.android.activity.AbsActivity;
import com.mireno.docotor.R;
import com.mireno.docotor.model.MyAttentionBean;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter extends BaseAdapter {

	private AbsActivity activity;
	private LayoutInflater layoutInflater;

	private List<MyAttentionBean.Attention> attentionList;

	/**
	 * The default doctor avatar stands in while loading, on failure and for an empty URL.
	 * resetViewBeforeLoading clears a recycled ImageView so it does not show the previous row's
	 * photo while the new one loads.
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
		public TextView txtCancel;
		public TextView txtHospital;
		public TextView txtScore;
	}
	
	public AttentionAdapter(Context context) {
		// The context must be an AbsActivity or this cast throws ClassCastException; it becomes
		// the click listener of every cancel label.
		activity = (AbsActivity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	public void updateData(List<MyAttentionBean.Attention> list) {
		attentionList = list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends to the list object stored by updateData, so that caller's list itself grows; when
	 * nothing was stored yet, a new ArrayList is created first.
	 */
	public void addData(List<MyAttentionBean.Attention> list) {
		if (attentionList == null) {
			attentionList = new ArrayList<MyAttentionBean.Attention>();			
		}
		attentionList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return attentionList != null ? attentionList.size() : 0;
	}

	@Override
	public MyAttentionBean.Attention getItem(int position) {
		return attentionList != null ? attentionList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MyAttentionBean.Attention attention = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.attention_list_item, null);
			mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			mHolder.txtCancel = (TextView) convertView.findViewById(R.id.txtCancel);
			mHolder.txtHospital = (TextView) convertView.findViewById(R.id.txtHospital);
			mHolder.txtScore = (TextView) convertView.findViewById(R.id.txtScore);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind because a recycled row may now show another item; the activity's click
		// handler can read this position back to find the entry.
		mHolder.txtCancel.setTag(position);
		mHolder.txtCancel.setOnClickListener(activity);
		
		ImageLoader.getInstance().displayImage(attention.head, mHolder.imgAvatar, options);
		mHolder.txtName.setText(attention.name);
		mHolder.txtTitle.setText(attention.department + " " + attention.position);
		mHolder.txtHospital.setText(attention.hospital_name  + " " + attention.hospital_grade);
		mHolder.txtScore.setText("好评率：" + attention.praise_rate + "%");
			
		return convertView;
		
	}
}
