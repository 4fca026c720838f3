/*
 * Drives a two-level expandable list of disease categories, each holding its departments in son,
 * and tracks one selected department as a group index plus a child index. Callers can set the
 * selection by index or by ctid. updateData uses the stored ctids to find the matching indices in
 * the new data, so a selection survives a reload. getGroupView shows an up or down arrow by
 * expansion state, and getChildView highlights only the child whose group and child positions both
 * match the selection.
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
import com.mireno.docotor.model.DiseaseTypeBean;
import com.mireno.docotor.util.Logger;

import java.util.List;

public class DepartCategoryAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater layoutInflater;

	private List<DiseaseTypeBean.Category> categoryList;
	
	private int groupSelection;
	private int childSelection;
	
	/**
	 * Ctids of the selected group and child, looked up in updateData; they must be set before that
	 * call for the indices to be restored.
	 */
	private String groupSelectionCtid = "";
	private String childSelectionCtid = "";
	
	public DepartCategoryAdapter(Context context) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public class GroupViewHolder {
		public TextView txtCategory;
	}

	public class ChildViewHolder {
		public TextView txtDepart;
	}

	public void updateData(List<DiseaseTypeBean.Category> list) {
		Logger.o(new Exception(), "groupSelectionCtid : " + groupSelectionCtid + ", childSelectionCtid : " + childSelectionCtid);
		categoryList = list;
		// If the list is null or empty, or no group ctid matches, groupSelection and
		// childSelection keep their previous values. For example, ctids a, b, c with
		// groupSelectionCtid b set groupSelection to 1, and the child search then runs only inside
		// b's son list. No redraw is requested here.
		if (categoryList != null && categoryList.size() > 0) {
			//重设默认选项
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).ctid.equals(groupSelectionCtid)) {
					groupSelection = i;
					//重设子科室默认选项
					if (categoryList.get(groupSelection).son != null && categoryList.get(groupSelection).son.size() > 0) {
						for (int j = 0; j < categoryList.get(groupSelection).son.size(); j++) {							
							if (categoryList.get(groupSelection).son.get(j).ctid.equals(childSelectionCtid)) {
								childSelection = j;
								break;
							}
						}
					}
					break;
				}
			}
			
		}
	}

	public void setGroupSelectionCtid(String ctid) {
		groupSelectionCtid = ctid;
	}

	public void setChildSelectionCtid(String ctid) {
		childSelectionCtid = ctid;
	}
	
	/**
	 * Does not redraw on its own; calling setChildSelection afterwards sets the child and
	 * notifies, so the highlight uses the new pair.
	 */
	public void setGroupSelection(int position) {
		groupSelection = position;
	}

	public void setChildSelection(int position) {
		childSelection = position;
		this.notifyDataSetChanged();
	}
	
	public int getGroupSelection() {
		return groupSelection;
	}

	public int getChildSelection() {
		return childSelection;
	}
	
	@Override
	public DiseaseTypeBean.Category getGroup(int groupPosition) {
		return categoryList != null ? categoryList.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return categoryList != null ? categoryList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		GroupViewHolder mHolder;
		DiseaseTypeBean.Category category = getGroup(groupPosition);
		if (convertView == null) {
			mHolder = new GroupViewHolder();
			convertView = layoutInflater.inflate(R.layout.depart_item, null);
			mHolder.txtCategory = (TextView) convertView.findViewById(R.id.txtCategory);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (GroupViewHolder) convertView.getTag();
		}
		
		mHolder.txtCategory.setText(category.content);
		if (isExpanded) {
			// Context.getDrawable needs API level 21 or later; the arrow sits at the right end of
			// the text.
			mHolder.txtCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.home_ico_up), null);
		} else {
			mHolder.txtCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.home_ico_down), null);
		}
			
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose son is null counts as having no children, so getChild is not asked for one
		// there.
		return categoryList.get(groupPosition).son != null ? categoryList.get(groupPosition).son.size() : 0;
	}

	@Override
	public DiseaseTypeBean.Department getChild(int groupPosition, int childPosition) {
		return categoryList.get(groupPosition).son != null ? categoryList.get(groupPosition).son.get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder mHolder;
		DiseaseTypeBean.Department department = getChild(groupPosition,childPosition);
		if (convertView == null) {
			mHolder = new ChildViewHolder();
			convertView = layoutInflater.inflate(R.layout.depart_category_item, null);
			mHolder.txtDepart = (TextView) convertView.findViewById(R.id.txtDepart);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ChildViewHolder) convertView.getTag();
		}
		
		mHolder.txtDepart.setText(department.content);
		// Both colours are opaque ARGB.
		if (groupPosition == groupSelection && childPosition == childSelection) {
			mHolder.txtDepart.setTextColor(Color.parseColor("#ff52a7ff"));
		} else {
			mHolder.txtDepart.setTextColor(Color.parseColor("#ff666666"));
		}
			
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
