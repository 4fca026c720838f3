/*
 * Binds a consultation's replies to list rows and picks the patient or doctor avatar and label
 * from each reply's type. updateData replaces the list and both avatar URLs at once. getView then
 * fills each row, hides an empty title, sizes the picture grid from the picture count and hands
 * the pictures to that row's ImageViewAdapter. Rows are reused through a ViewHolder tag, so each
 * bind sets the avatar, labels, title visibility and grid state afresh.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.android.utils.TXTimeUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.ConsultDetailBean;

import java.util.List;

/**
 * 问诊的回复列表：医生的回复和患者的追问，按服务器给的顺序。Anwser.type 1 is a follow-up question
 * from the patient (what Api/Ask/continueAsk adds); any other type is the doctor's reply.
 */
public class AnwserListAdapter extends BaseAdapter {

	private static final int TYPE_PATIENT = 1;

	/**
	 * Picture grid of a row: 4 columns with 4dp vertical spacing, as set in anwser_list_item; a
	 * grid_image_item cell is 100dp high.
	 */
	private static final int GRID_COLUMNS = 4;
	private static final int GRID_CELL_DP = 100;
	private static final int GRID_SPACING_DP = 4;

	/**
	 * Kept so getView can create each row's ImageViewAdapter and read the screen density.
	 */
	private Context mContext;
	private LayoutInflater layoutInflater;

	private List<ConsultDetailBean.Anwser> anwserList;
	/**
	 * The avatar URLs are shared by all rows on each side and are set together with the list.
	 */
	private String patientHead;
	private String doctorHead;

	private DisplayImageOptions patientOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_patieng_avatar)
			.showImageOnFail(R.drawable.default_patieng_avatar)
			.showImageOnLoading(R.drawable.default_patieng_avatar)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	private DisplayImageOptions doctorOptions = new DisplayImageOptions.Builder()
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
		public TextView txtTime;
		public TextView txtTitle;
		public TextView txtContent;
		public GridView gvImage;
		public ImageViewAdapter imageAdapter;
	}

	public AnwserListAdapter(Context context) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list (kept by reference; null empties it) and the two avatars, then redraws.
	 * getCount equals list.size() afterwards, which ConsultDetailActivity compares against each
	 * polled reply.
	 */
	public void updateData(List<ConsultDetailBean.Anwser> list, String patientHead, String doctorHead) {
		anwserList = list;
		this.patientHead = patientHead;
		this.doctorHead = doctorHead;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return anwserList != null ? anwserList.size() : 0;
	}

	@Override
	public ConsultDetailBean.Anwser getItem(int position) {
		return anwserList != null ? anwserList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConsultDetailBean.Anwser anwser = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.anwser_list_item, null);
			mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			mHolder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
			mHolder.gvImage = (GridView) convertView.findViewById(R.id.gvImage);
			// Each inflated row owns one grid adapter, created once and given new pictures when
			// the row is reused.
			mHolder.imageAdapter = new ImageViewAdapter(mContext);
			mHolder.gvImage.setAdapter(mHolder.imageAdapter);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the avatar and the label, so a reused row never shows the other
		// side's.
		if (anwser.type == TYPE_PATIENT) {
			ImageLoader.getInstance().displayImage(patientHead, mHolder.imgAvatar, patientOptions);
			mHolder.txtName.setText("患者追问");
		} else {
			ImageLoader.getInstance().displayImage(doctorHead, mHolder.imgAvatar, doctorOptions);
			mHolder.txtName.setText("医生回复");
		}
		// time is in seconds.
		mHolder.txtTime.setText(TXTimeUtil.convert2StringYMDHM(anwser.time * 1000L));
		// Visibility is set both ways because a reused row may still be GONE from an earlier bind.
		if (TextUtils.isEmpty(anwser.title)) {
			mHolder.txtTitle.setVisibility(View.GONE);
		} else {
			mHolder.txtTitle.setVisibility(View.VISIBLE);
			mHolder.txtTitle.setText(anwser.title);
		}
		mHolder.txtContent.setText(anwser.content);

		// A grid inside a list row is measured one row high, so its height is set from the
		// picture count.
		int count = anwser.pics != null ? anwser.pics.size() : 0;
		// With no pictures the grid is hidden and its height is left as it was.
		if (count == 0) {
			mHolder.gvImage.setVisibility(View.GONE);
		} else {
			// Rounds up: 5 pictures give (5 + 3) / 4 = 2 rows, and 4 give 1.
			int rows = (count + GRID_COLUMNS - 1) / GRID_COLUMNS;
			float density = mContext.getResources().getDisplayMetrics().density;
			ViewGroup.LayoutParams params = mHolder.gvImage.getLayoutParams();
			// Adds the cell heights to the gaps between rows in dp, then converts to pixels: 2
			// rows give 2*100 + 1*4 = 204 dp, or 408 px at density 2.
			params.height = (int) ((rows * GRID_CELL_DP + (rows - 1) * GRID_SPACING_DP) * density);
			// Setting the params back makes the new height apply on the next layout.
			mHolder.gvImage.setLayoutParams(params);
			mHolder.gvImage.setVisibility(View.VISIBLE);
		}
		// Runs on every bind, even with no pictures, so the grid adapter holds this row's list
		// (which may be null) and not a reused row's.
		mHolder.imageAdapter.updateData(anwser.pics);

		return convertView;
	}
}
