/*
 * Shows each level-or-title entry's name as one text row, using the depart_list_item layout.
 * updateData replaces the list and refreshes, and getView recycles rows through a ViewHolder kept
 * in the view tag.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireno.docotor.R;
import com.mireno.docotor.model.DiseaseTypeBean;

import java.util.List;

/**
 * @ClassName: com.mireno.docotor.adapter.LevelOrTitleAdapter.java
 * @Description: 领域或职称适配器
 */
public class LevelOrTitleAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * Null until updateData runs; getCount is then 0, so no rows are drawn.
     */
    private List<DiseaseTypeBean.LevelOrTitle> levelOrTitleList;

    public LevelOrTitleAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return null != levelOrTitleList ? levelOrTitleList.size() : 0;
    }

    @Override
    public DiseaseTypeBean.LevelOrTitle getItem(int position) {
        return null != levelOrTitleList ? levelOrTitleList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DiseaseTypeBean.LevelOrTitle levelOrTitle = getItem(position);
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            // Inflated once per new row; recycled rows keep the holder stored in their tag.
            convertView = layoutInflater.inflate(R.layout.depart_list_item, null);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, so a recycled row drops the previous entry's name.
        viewHolder.txtName.setText(levelOrTitle.name);
        return convertView;
    }

    public void updateData(List<DiseaseTypeBean.LevelOrTitle> levelOrTitleList){
        // Stores the reference without copying; passing null clears the list.
        this.levelOrTitleList=levelOrTitleList;
        notifyDataSetChanged();
    }

    public class ViewHolder {

        public TextView txtName;

    }
}
