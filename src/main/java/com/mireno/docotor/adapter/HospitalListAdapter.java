/*
 * Supplies hospital rows to a list view. updateData replaces the backing list and addData appends
 * a further page, and both call notifyDataSetChanged so the view asks again for getCount and
 * getView. getView inflates a row only when no recycled view is passed in, and keeps the row's
 * child views in a ViewHolder stored as the view's tag. It then fills in the name, grade and
 * address, and has the shared ImageLoader instance load the picture asynchronously.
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
import com.mireno.docotor.model.HospitalBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: com.mireno.docotor.adapter.HospitalListAdapter.java
 * @Description: 医院列表适配器
 */
public class HospitalListAdapter extends BaseAdapter {

    public LayoutInflater layoutInflater;

    /**
     * Null until data arrives; getCount then reports 0, so the list asks for no rows.
     */
    private List<HospitalBean.Hospital> hospitalList;

    /**
     * The banner placeholder shows for an empty URI, on a failed load and while loading.
     * resetViewBeforeLoading clears a recycled row's previous picture first, and RGB_565 drops
     * alpha to halve bitmap memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.banner_default)
            .showImageOnFail(R.drawable.banner_default).
                    showImageOnLoading(R.drawable.banner_default).
                    resetViewBeforeLoading(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    public HospitalListAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return null != hospitalList ? hospitalList.size() : 0;
    }

    @Override
    public HospitalBean.Hospital getItem(int position) {
        return null != hospitalList ? hospitalList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HospitalBean.Hospital hospital = getItem(position);
        ViewHolder viewHolder = null;
        // Children are looked up once per new row; recycled rows take the holder back from their
        // tag, so findViewById runs only for new rows.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.hospital_list_item, null);
            viewHolder.imgHospital = (ImageView) convertView.findViewById(R.id.imgHospital);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.txtLevel = (TextView) convertView.findViewById(R.id.txtLevel);
            viewHolder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on every bind, because a recycled view still shows the previous row's
        // values.
        ImageLoader.getInstance().displayImage(hospital.head, viewHolder.imgHospital, options);
        viewHolder.txtName.setText(hospital.hospital_name);
        viewHolder.txtLevel.setText(hospital.hospital_grade);
        // The label reads "Address:" followed by the hospital's address.
        viewHolder.txtAddress.setText("地址：" + hospital.address);

        return convertView;
    }
    public void updateData(List<HospitalBean.Hospital> hospitalList){
        // Keeps the caller's list itself, not a copy, so a later addData appends into that same
        // list.
        this.hospitalList=hospitalList;
        notifyDataSetChanged();
    }

    public void addData(List<HospitalBean.Hospital> hospitalList){
        // An empty list is created on the first call so appending works without updateData; a null
        // argument makes addAll throw.
        if(null==this.hospitalList){
            this.hospitalList=new ArrayList<>();
        }
        this.hospitalList.addAll(hospitalList);
        notifyDataSetChanged();
    }



    public class ViewHolder {

        public ImageView imgHospital;

        public TextView txtName, txtAddress,txtLevel;

    }
}
