/*
 * Drives a two-level expandable menu of hospital department categories: each group is a Category
 * and each child is a Department from its son list, with one child highlighted as the current
 * choice. The highlight is kept as a group position and a child position. Callers can set those
 * directly, or set the chosen ctids first and then call updateData, which looks the ctids up in
 * the new list and turns them into positions. Group rows swap an up or down arrow icon by
 * expansion state.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.HospitalDetailBean.Category;
import com.mireno.docotor.model.HospitalDetailBean.Department;
import com.mireno.docotor.util.Logger;

import java.util.List;

/**
 * 二级分类
 */
public class HospitalCategoryAdapter extends BaseExpandableListAdapter {
	private LayoutInflater layoutInflater;
	private List<Category> categoryList;
	private int groupSelection;
	private int childSelection;
	/**
	 * Both ctids stay empty until a setter runs. A ctid that matches no entry leaves the stored
	 * positions as they were.
	 */
	private String groupSelectionCtid = "";
	private String childSelectionCtid = "";
	private Context mContext;

	public HospitalCategoryAdapter(Context context) {
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public class GroupViewHolder {
		public TextView txtCategory;
	}

	public class ChildViewHolder {
		public TextView txtDepart;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getGroupCount() {
		return categoryList != null ? categoryList.size() : 0 ;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return categoryList.get(groupPosition).son != null ? categoryList.get(groupPosition).son.size() : 0;
	}

	@Override
	public Category getGroup(int groupPosition) {
		return categoryList != null ? categoryList.get(groupPosition) : null;
	}

	@Override
	public Department getChild(int groupPosition, int childPosition) {
		return categoryList.get(groupPosition).son != null ? categoryList.get(groupPosition).son.get(childPosition)
				: null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final Category bean = getGroup(groupPosition);
		GroupViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = layoutInflater.inflate(R.layout.depart_item, null);
			viewHolder.txtCategory = (TextView) convertView.findViewById(R.id.txtCategory);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		viewHolder.txtCategory.setText(bean.cate_name);
		// The arrow is set on every bind, so a recycled group row never keeps the icon of its
		// previous group.
		if (isExpanded) {
			viewHolder.txtCategory.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mContext.getDrawable(R.drawable.home_ico_up), null);
		} else {
			viewHolder.txtCategory.setCompoundDrawablesWithIntrinsicBounds(null, null,
					mContext.getDrawable(R.drawable.home_ico_down), null);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final Department bean = getChild(groupPosition, childPosition);
		ChildViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = layoutInflater.inflate(R.layout.depart_category_item, null);
			viewHolder.txtDepart = (TextView) convertView.findViewById(R.id.txtDepart);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		viewHolder.txtDepart.setText(bean.cate_name);
		// Both positions must match; the same child index in another group stays grey.
		if (groupPosition==groupSelection && childPosition==childSelection) {
			viewHolder.txtDepart.setTextColor(Color.parseColor("#ff52a7ff"));
		} else {
			viewHolder.txtDepart.setTextColor(Color.parseColor("#ff666666"));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Call setGroupSelectionCtid and setChildSelectionCtid before this, since the lookup reads
	 * them; this method does not notify the view itself. For example, with groupSelectionCtid "3"
	 * and childSelectionCtid "12", a list whose third category has ctid "3" and whose second son
	 * has ctid "12" yields groupSelection 2 and childSelection 1.
	 */
	public void updateData(List<Category> categoryList) {
		Logger.o(new Exception(), "groupSelectionCtid : " + groupSelectionCtid+", childSelectionCtid : "+childSelectionCtid);
		this.categoryList = categoryList;
		// 初始化分类选择位置
		if (categoryList != null && categoryList.size() > 0) {
			for (int i = 0; i < categoryList.size(); i++) {
				// Each category's ctid must be non-null, since equals is called on it. The first
				// match wins and stops the outer loop.
				if (categoryList.get(i).ctid.equals(groupSelectionCtid)) {
					groupSelection = i;
					if (this.categoryList.get(groupSelection).son != null && this.categoryList.get(groupSelection).son.size()>0) {
						for (int j = 0; j < this.categoryList.get(groupSelection).son.size(); j++) {
							if (this.categoryList.get(groupSelection).son.get(j).ctid.equals(childSelectionCtid)) {
								// If the group matches but no child does, childSelection keeps its
								// earlier value.
								childSelection =j;
								break;
							}
						}
					}
					break;
				}
			}
		}
	}

	// 设置分类选择值
	public void setGroupSelectionCtid(String groupSelectionCtid) {
		this.groupSelectionCtid = groupSelectionCtid;
	}
	// 设置分类选择值
	public void setChildSelectionCtid(String childSelectionCtid) {
		this.childSelectionCtid = childSelectionCtid;
	}

	// 设置分类选择位置
	public void setGroupSelection(int groupSelection) {
		// This setter does not notify. Call setChildSelection afterwards; it refreshes the list
		// once for both changes.
		this.groupSelection = groupSelection;
	}

	// 设置分类选择位置
	public void setChildSelection(int childSelection) {
		this.childSelection = childSelection;
		notifyDataSetChanged();
	}

	public int getGroupSelection() {
		return groupSelection;
	}

	public int getChildSelection() {
		return childSelection;
	}

}
