/*
 * Lists the user's doctors. Each row shows an avatar loaded asynchronously by the shared
 * ImageLoader, the doctor's name, two info lines, the praise rate and the patient's name. Tapping
 * the patient name starts ConsultListActivity with the doctor's did as an extra. updateData
 * replaces the list and addData appends a page, and both refresh the view. getView reuses rows
 * through a ViewHolder tag and hides the divider below the last row.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.mireno.docotor.model.MyDocotorBean;
import com.mireno.docotor.ui.ConsultListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: com.mireno.docotor.adapter.MyDocotorAdapter.java
 * @Description: 我的医生适配器
 */
public class MyDocotorAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private List<MyDocotorBean.Docotor> docotorList;

    /**
     * Kept so the click listener can start an activity; it must be a context that can call
     * startActivity.
     */
    private Context mContext;

    /**
     * default_docotor_avatar shows for an empty URI, a failed load and while loading; recycled
     * rows are cleared before the new avatar loads.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_docotor_avatar)
            .showImageOnFail(R.drawable.default_docotor_avatar).
                    showImageOnLoading(R.drawable.default_docotor_avatar).
                    resetViewBeforeLoading(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    public MyDocotorAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return null != docotorList ? docotorList.size() : 0;
    }

    @Override
    public MyDocotorBean.Docotor getItem(int position) {
        return null != docotorList ? docotorList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyDocotorBean.Docotor docotor = getItem(position);
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.my_docotor_list_item, null);
            viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
            viewHolder.txtHospital = (TextView) convertView.findViewById(R.id.txtHospital);
            viewHolder.txtScore = (TextView) convertView.findViewById(R.id.txtScore);
            viewHolder.txtPatient = (TextView) convertView.findViewById(R.id.txtPatient);
            viewHolder.vDividerSpace = convertView.findViewById(R.id.vDividerSpace);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(docotor.head, viewHolder.imgAvatar, options);
        viewHolder.txtName.setText(docotor.doctor_name);
        viewHolder.txtTitle.setText(docotor.doctor_info);
        viewHolder.txtHospital.setText(docotor.hospital_info);
        // The label reads "Praise rate:" before the value.
        viewHolder.txtScore.setText("好评率：" + docotor.praise_rate);
        // The label reads "Patient:"; docotor.patient must not be null, or this line throws.
        viewHolder.txtPatient.setText("患者："+docotor.patient.name);
        // A fresh listener replaces the old one on each bind, so a recycled row opens the consult
        // list for its current doctor, captured through the final local.
        viewHolder.txtPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,ConsultListActivity.class);
                // The doctor id travels under the extra key "did".
                intent.putExtra("did",docotor.did);
                mContext.startActivity(intent);
            }
        });
        // With five doctors, only position 4 hides the divider. The else branch restores it,
        // because a recycled last-row view can come back at another position.
        if (position == getCount() - 1) {
            viewHolder.vDividerSpace.setVisibility(View.GONE);
        } else {
            viewHolder.vDividerSpace.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void updateData(List<MyDocotorBean.Docotor> docotorList){
        // Keeps the caller's list, so later addData calls append into it.
        this.docotorList=docotorList;
        notifyDataSetChanged();
    }

    public void addData(List<MyDocotorBean.Docotor> docotorList){
        // Created on demand so appending works before any updateData; a null argument makes addAll
        // throw.
        if(null==this.docotorList){
            this.docotorList=new ArrayList<>();
        }
        this.docotorList.addAll(docotorList);
        notifyDataSetChanged();
    }


    public class ViewHolder {

        public ImageView imgAvatar;

        public TextView txtName, txtTitle, txtHospital, txtScore, txtPatient;

        public View vDividerSpace;

    }
}
