/*
 * Renders balance log entries, one row per BalanceBean.Balance, with a status icon, the log name,
 * a signed amount and a formatted time. Data comes in through updateData, which replaces the list,
 * or addData, which appends to it, and both are followed by a redraw. getView binds each row
 * through a ViewHolder cached in the row's tag.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.android.utils.TXTimeUtil;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BalanceBean;

import java.util.ArrayList;
import java.util.List;

public class BalanceAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<BalanceBean.Balance> balanceList;
	
	public class ViewHolder {
		public ImageView imgStatus;
		public TextView txtStatus;
		public TextView txtPrice;
		public TextView txtTime;
		public View vLine;
	}
	
	public BalanceAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public void updateData(List<BalanceBean.Balance> list) {
		balanceList = list;
		this.notifyDataSetChanged();
	}
	
	public void addData(List<BalanceBean.Balance> list) {
		if (balanceList == null) {
			balanceList = new ArrayList<BalanceBean.Balance>();			
		}
		balanceList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return balanceList != null ? balanceList.size() : 0;
	}

	@Override
	public BalanceBean.Balance getItem(int position) {
		return balanceList != null ? balanceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BalanceBean.Balance balance = getItem(position);
		
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.balance_list_item, null);
			mHolder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
			mHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
			mHolder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mHolder.vLine = (View) convertView.findViewById(R.id.vLine);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Types 0, 1 and 2 all set the same finish icon; any other type leaves the ImageView
		// untouched, so a recycled row keeps the icon it last showed.
		switch (balance.type) {
		case 0:
			mHolder.imgStatus.setImageResource(R.mipmap.balance_ico_finish);
			break;

		case 1:
			mHolder.imgStatus.setImageResource(R.mipmap.balance_ico_finish);
			break;

		case 2:
			mHolder.imgStatus.setImageResource(R.mipmap.balance_ico_finish);
			break;

		default:
			break;
		}
		
		mHolder.txtStatus.setText(balance.log_name);
		// createtime is parsed as a number and multiplied by 1000, treating it as seconds and
		// passing milliseconds to TXTimeUtil; a non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		long date = Long.valueOf(balance.createtime) * 1000;
		mHolder.txtTime.setText(TXTimeUtil.convert2StringYMDHM(date));
		// Only an adjust_type of exactly "sub" gets a minus sign; anything else, including null,
		// gets a plus. For example, price 50 with "sub" shows -50.
		String price = "sub".equals(balance.adjust_type) ? ("-" + balance.price) : ("+" + balance.price);
		mHolder.txtPrice.setText(price);
		
		// The divider is hidden only under the last row and shown again for every other row, since
		// a recycled row may come from the end of the list.
		if(position == this.getCount() - 1) {
			mHolder.vLine.setVisibility(View.GONE);
		} else {
			mHolder.vLine.setVisibility(View.VISIBLE);
		}
			
		return convertView;
		
	}
}
