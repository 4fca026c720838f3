/*
 * Adapts knowledge articles to a list. Each row shows a cover picture loaded asynchronously by the
 * shared ImageLoader, plus the title and a time string. updateData replaces the list and addData
 * appends a further batch; both call notifyDataSetChanged so the list rebinds its visible rows
 * through getView. getView recycles rows by keeping their child views in a ViewHolder tag.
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
import com.mireno.docotor.R;
import com.mireno.docotor.model.KnowledgeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: com.mireno.docotor.adapter.KnowledgeListAdapter.java
 * @Description: 知识列表适配器
 */
public class KnowledgeListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * Public, so other code can read or change it directly; any such change needs
     * notifyDataSetChanged before the list shows it.
     */
    public List<KnowledgeBean.Knowledget> knowledgetList;

    /**
     * Uses the banner placeholder for an empty URI, a failure and loading; a recycled row's old
     * cover is cleared before the new one loads.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.banner_default)
            .showImageOnFail(R.drawable.banner_default).
                    showImageOnLoading(R.drawable.banner_default).
                    resetViewBeforeLoading(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    public KnowledgeListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return knowledgetList != null ? knowledgetList.size() : 0;
    }

    @Override
    public KnowledgeBean.Knowledget getItem(int position) {
        return knowledgetList != null ? knowledgetList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Not null here: getCount is 0 while the list is null, and a list view only asks for
        // positions below getCount.
        final KnowledgeBean.Knowledget knowledget = getItem(position);
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.knowledge_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgCover = (ImageView) convertView.findViewById(R.id.imgCover);
            viewHolder.txtSummary = (TextView) convertView.findViewById(R.id.txtSummary);
            viewHolder.txtTime = (TextView)convertView.findViewById(R.id.txtTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(knowledget.pic, viewHolder.imgCover, options);

        // The title goes into the view named txtSummary; the time string is shown as given, with
        // no formatting.
        viewHolder.txtSummary.setText(knowledget.title);
        viewHolder.txtTime.setText(knowledget.time);

        return convertView;
    }

    public void updateData(List<KnowledgeBean.Knowledget> knowledgetList){
        // Keeps the passed list itself, so a later addData appends into the caller's list.
        this.knowledgetList=knowledgetList;
        notifyDataSetChanged();
    }

    public void addData(List<KnowledgeBean.Knowledget> knowledgetList){
        // Creating the list on demand lets addData run before updateData; a null argument makes
        // addAll throw.
        if(null==this.knowledgetList){
            this.knowledgetList=new ArrayList<>();
        }
        this.knowledgetList.addAll(knowledgetList);
        notifyDataSetChanged();
    }


    public class ViewHolder {

        public ImageView imgCover;

        public TextView txtSummary, txtTime;

    }
}
