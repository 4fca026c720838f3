/*
 * Lists consultation packages in price_item rows as a single-choice list. Each row shows a label
 * built from type and count, the price text, and a radio button and price colour that mark the
 * chosen row. The hosting screen keeps the choice in step through setSelectionPosition and reads
 * it back through getSelectionPosition, while updateData swaps the list and clears the choice.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.ConsultDataBean;

import java.util.List;

/**
 * 问诊套餐：类型和次数、价格，单选。
 */
public class PriceAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<ConsultDataBean.ConsultPkg> pkgList;

	/**
	 * Index of the chosen package, -1 while none is chosen (ImageAskActivity tests for -1).
	 */
	private int selectionPosition = -1;

	public class ViewHolder {
		public TextView txtName;
		public TextView txtPrice;
		public RadioButton rbSelect;
	}

	public PriceAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself (null empties it) and clears the selection; ImageAskActivity
	 * selects the first package again when there is one.
	 */
	public void updateData(List<ConsultDataBean.ConsultPkg> list) {
		pkgList = list;
		selectionPosition = -1;
		this.notifyDataSetChanged();
	}

	/**
	 * Stores the index without a range check and redraws every row, so only the new row shows as
	 * checked.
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
		return pkgList != null ? pkgList.size() : 0;
	}

	@Override
	public ConsultDataBean.ConsultPkg getItem(int position) {
		return pkgList != null ? pkgList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConsultDataBean.ConsultPkg pkg = getItem(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.price_item, null);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			mHolder.rbSelect = (RadioButton) convertView.findViewById(R.id.rbSelect);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Type 2 reads 电话问诊 and every other type reads 图文问诊. For example, a package with type 2
		// and num 5 shows "电话问诊 5次".
		mHolder.txtName.setText((pkg.type == 2 ? "电话问诊" : "图文问诊") + " " + pkg.num + "次");
		// priceStr is shown exactly as received; nothing here formats the amount.
		mHolder.txtPrice.setText(pkg.priceStr);
		// The radio button only shows the state; the row click goes to the activity.
		mHolder.rbSelect.setChecked(position == selectionPosition);
		// The colour is set in both branches because recycled rows would otherwise keep a stale
		// highlight.
		if (position == selectionPosition) {
			mHolder.txtPrice.setTextColor(Color.parseColor("#ff52a7ff"));
		} else {
			mHolder.txtPrice.setTextColor(Color.parseColor("#ff666666"));
		}

		return convertView;
	}
}
