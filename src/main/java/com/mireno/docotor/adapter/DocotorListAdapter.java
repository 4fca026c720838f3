/*
 * Binds a paged list of doctors to docotor_list_item rows: an avatar loaded asynchronously through
 * Universal Image Loader, the name, title, hospital, praise rate and skills, and two consult
 * buttons that show prices. updateData replaces the list for a fresh load, while addData appends a
 * further page to it. Both consult buttons share one click listener supplied by the owner. Each
 * button carries its row position in its tag, so that listener can fetch the doctor through
 * getItem.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.docotor.R;
import com.mireno.docotor.model.DocotorBean.Docotor;
import com.mireno.docotor.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生列表
 */
public class DocotorListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Docotor> docotorList;
	/**
	 * Shared by both consult buttons of every row; it receives the clicked view, whose tag holds
	 * the row position.
	 */
	private OnClickListener onClickListener;

	// image loader
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_docotor_avatar)
			.showImageOnFail(R.drawable.default_docotor_avatar)
			.showImageOnLoading(R.drawable.default_docotor_avatar)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.build();

	/**
	 * The listener is kept for every row bound later. The options above show the default avatar
	 * while loading, on failure and for an empty head URL, and they clear a recycled ImageView
	 * first so an old avatar is not shown next to a new name.
	 */
	public DocotorListAdapter(Context context, OnClickListener clickListener) {
		this.onClickListener = clickListener;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public class ViewHolder {
		public ImageView imgAvatar;
		public TextView txtName;
		public TextView txtTitle;
		public TextView txtHospital;
		public TextView txtScore;
		public TextView txtSkill;
		public TextView txtImageAsk;
		public TextView txtPhoneAsk;

	}

	@Override
	public int getCount() {
		return docotorList != null ? docotorList.size() : 0;
	}

	@Override
	public Docotor getItem(int position) {
		return docotorList != null ? docotorList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Docotor bean = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.docotor_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgAvatar= (ImageView) convertView.findViewById(R.id.imgAvatar);
			viewHolder.txtName= (TextView) convertView.findViewById(R.id.txtName);
			viewHolder.txtTitle= (TextView) convertView.findViewById(R.id.txtTitle);
			viewHolder.txtHospital= (TextView) convertView.findViewById(R.id.txtHospital);
			viewHolder.txtScore= (TextView) convertView.findViewById(R.id.txtScore);
			viewHolder.txtSkill= (TextView) convertView.findViewById(R.id.txtSkill);
			viewHolder.txtImageAsk= (TextView) convertView.findViewById(R.id.txtImageAsk);
			viewHolder.txtPhoneAsk= (TextView) convertView.findViewById(R.id.txtPhoneAsk);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// bean.head is the avatar URL; an empty value shows the default avatar through the
		// options.
		ImageLoader.getInstance().displayImage(bean.head, viewHolder.imgAvatar, options);
		viewHolder.txtName.setText(bean.doctor_name);
		viewHolder.txtTitle.setText(bean.position);
		viewHolder.txtHospital.setText(bean.hospital_name);
		viewHolder.txtScore.setText("好评率："+bean.praise_rate);
		viewHolder.txtSkill.setText("擅长："+bean.summary);
		// the position is stored as tag so the click listener can find the item
		viewHolder.txtImageAsk.setOnClickListener(onClickListener);
		viewHolder.txtImageAsk.setTag(position);
		viewHolder.txtPhoneAsk.setOnClickListener(onClickListener);
		viewHolder.txtPhoneAsk.setTag(position);
		
		Logger.o(new Exception(), "dh_price : "+bean.dh_price);
		Logger.o(new Exception(), "tw_price : "+bean.tw_price);
		// An empty or null price shows the bare label in dark grey; otherwise the price and unit
		// are appended in parentheses and coloured red.
		if (TextUtils.isEmpty(bean.tw_price)) {
			viewHolder.txtImageAsk.setText("图文问诊");
			viewHolder.txtImageAsk.setTextColor(Color.parseColor("#ff222222"));
		} else {
			SpannableStringBuilder builder = new SpannableStringBuilder("图文问诊(" + bean.tw_price + "元)");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			// Index 4 skips the four-character label, so the red span covers the parentheses,
			// price and unit. For tw_price "30" the text is 9 characters long and the span runs
			// from 4 to 9.
			builder.setSpan(redSpan, 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.txtImageAsk.setText(builder);
		}
		if (TextUtils.isEmpty(bean.dh_price)) {
			viewHolder.txtPhoneAsk.setText("电话问诊");
			viewHolder.txtPhoneAsk.setTextColor(Color.parseColor("#ff222222"));
		} else {
			SpannableStringBuilder builder = new SpannableStringBuilder("电话问诊(" + bean.dh_price + "元)");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan, 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.txtPhoneAsk.setText(builder);
		}
		return convertView;
	}
	
	public void updateData(List<Docotor> docotorList){
		this.docotorList = docotorList;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends a further page. When nothing has been loaded yet it starts a fresh ArrayList;
	 * otherwise it adds into the very list object last passed to updateData, so the caller's list
	 * grows too.
	 */
	public void addData(List<Docotor> docotorList){
		if (this.docotorList ==null) {
			this.docotorList = new ArrayList<Docotor>();
		}
		this.docotorList.addAll(docotorList);
		notifyDataSetChanged();
	}

}
