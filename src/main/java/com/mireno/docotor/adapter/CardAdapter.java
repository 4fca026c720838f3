/*
 * Lists bank cards with bank name, card type and number, and can switch every row into a delete
 * mode. setDeletable flips a flag and redraws all rows. In that mode each delete icon carries its
 * row position as a tag and reports clicks to the hosting AbsActivity, which must be the context
 * passed to the constructor.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireno.android.activity.AbsActivity;
import com.mireno.docotor.R;
import com.mireno.docotor.model.BankBean;

import java.util.List;

public class CardAdapter extends BaseAdapter {

	private AbsActivity activity;
	private LayoutInflater layoutInflater;

	private List<BankBean.CardBean> cardList;

	private boolean mDeletable;
	
	public class ViewHolder {
		public TextView name;
		public TextView type;
		public TextView number;
		public ImageView imgDelete;
	}
	
	public CardAdapter(Context context) {
		activity = (AbsActivity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	public void updateData(List<BankBean.CardBean> list) {
		cardList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return cardList != null ? cardList.size() : 0;
	}

	@Override
	public BankBean.CardBean getItem(int position) {
		return cardList != null ? cardList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BankBean.CardBean card = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.card_item, null);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) convertView.findViewById(R.id.txtCardName);
			mHolder.type = (TextView) convertView.findViewById(R.id.txtCardType);
			mHolder.number = (TextView) convertView.findViewById(R.id.txtCardNo);
			mHolder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility, tag and listener are set on every bind because rows are recycled; when not
		// deletable the icon is only hidden, and its earlier tag and listener stay on the view.
		if (mDeletable) {
			mHolder.imgDelete.setVisibility(View.VISIBLE);
			mHolder.imgDelete.setTag(position);
			mHolder.imgDelete.setOnClickListener(activity);
		} else {
			mHolder.imgDelete.setVisibility(View.GONE);
		}
		
		mHolder.name.setText(card.bank_name);
		mHolder.type.setText(card.type);
		mHolder.number.setText(card.cardnum);
			
		return convertView;
		
	}

	/**
	 * notifyDataSetChanged makes every visible row rebind, so all delete icons appear or disappear
	 * together.
	 */
	public void setDeletable(boolean isDeletable) {
		mDeletable = isDeletable;
		this.notifyDataSetChanged();
	}
	
	public boolean isDeletable() {
		return mDeletable;
	}
	
}
