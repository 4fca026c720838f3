/*
 * Binds the user's orders to list rows: doctor avatar, name, department and position, status,
 * consultation type, price and creation time. Callers set the first page with updateData and
 * extend it with addData, and both notify the list, which then calls getCount and getView. Each
 * row view is inflated once and reused through its ViewHolder tag.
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
import com.mireno.android.utils.TXTimeUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.MyOrderBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表。Row clicks are handled by OrderFragment, which opens the order detail.
 */
public class AllOrderAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<MyOrderBean.Order> orderList;

	/**
	 * One options object serves every row. resetViewBeforeLoading clears a reused row's old avatar
	 * before the new one loads, and the doctor placeholder covers the empty, failing and loading
	 * cases.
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
		public TextView txtStatus;
		public TextView txtTitle;
		public TextView txtType;
		public TextView txtPrice;
		public TextView txtTime;
	}

	public AllOrderAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later addData calls append into it.
	 */
	public void updateData(List<MyOrderBean.Order> list) {
		orderList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends a page. The argument must not be null, since addAll would throw.
	 */
	public void addData(List<MyOrderBean.Order> list) {
		// Lets addData work before any updateData call by starting from an empty list.
		if (orderList == null) {
			orderList = new ArrayList<MyOrderBean.Order>();
		}
		orderList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderList != null ? orderList.size() : 0;
	}

	@Override
	public MyOrderBean.Order getItem(int position) {
		return orderList != null ? orderList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they don't follow an order when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyOrderBean.Order order = getItem(position);
		ViewHolder mHolder;
		// A new row is inflated and its child views are looked up once; a reused row gets them
		// back from its tag, which avoids findViewById on every scroll.
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.all_order_item, null);
			mHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
			mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			mHolder.txtType = (TextView) convertView.findViewById(R.id.txtType);
			mHolder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(order.head, mHolder.imgAvatar, options);
		mHolder.txtName.setText(order.doctor_name);
		// String concatenation turns a null department or position into the text null.
		mHolder.txtTitle.setText(order.department + " " + order.position);
		// Same wording as OrderDetailActivity.
		switch (order.status) {
		case -1:
			mHolder.txtStatus.setText("已取消");
			break;
		case 0:
			mHolder.txtStatus.setText("待付款");
			break;
		case 1:
			mHolder.txtStatus.setText("已支付");
			break;
		case 2:
			mHolder.txtStatus.setText("已过期");
			break;
		case 3:
			mHolder.txtStatus.setText("已完成");
			break;
		// Unknown codes clear the text, so a reused row doesn't keep the previous order's status.
		default:
			mHolder.txtStatus.setText("");
			break;
		}
		// Type 2 shows phone consultation; any other value shows picture-and-text consultation.
		mHolder.txtType.setText(order.type == 2 ? "电话咨询" : "图文咨询");
		// The price is appended as is after the yuan sign, with no formatting.
		mHolder.txtPrice.setText("￥" + order.price);
		// createtime is in seconds.
		mHolder.txtTime.setText(TXTimeUtil.convert2StringYMDHM(order.createtime * 1000L));

		return convertView;
	}
}
