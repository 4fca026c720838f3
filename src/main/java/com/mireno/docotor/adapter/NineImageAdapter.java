/*
 * Backs a picture-picking grid of local files, with a trailing "add" cell while there are fewer
 * than nine. The list lives in this adapter and changes through updateData, addFile, addFiles and
 * removeFile, each of which calls notifyDataSetChanged. Each photo cell shows its file by URI and
 * a close icon. The icon's tag holds the cell's position, and its clicks go to the hosting
 * activity, which can pass that position to removeFile. The constructor casts the context to
 * BaseActivity, so it must be one, and that activity also serves as the click listener.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.docotor.R;
import com.mireno.docotor.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NineImageAdapter extends BaseAdapter{
    private BaseActivity activity;

    private LayoutInflater layoutInflater;

    private List<File> filesList;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar).
                    showImageOnLoading(R.drawable.default_avatar).
                    resetViewBeforeLoading(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    public NineImageAdapter(Context context) {
        this.activity=(BaseActivity)context;
        this.layoutInflater = LayoutInflater.from(context);
        // Starts empty and is never reassigned, so getCount and getView need no null checks.
        this.filesList=new ArrayList<>();
    }

    // Below nine images an extra "add" cell is shown at the end
    @Override
    public int getCount() {
        // With 3 files the count is 4 and position 3 is the add cell; with 9 files the count is 9
        // and no add cell appears.
        if(filesList.size()<9){
            return filesList.size()+1;
        }
       return filesList.size();
    }

    @Override
    public File getItem(int position) {
        return null != filesList ? filesList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.nine_image_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhone);
            viewHolder.imgClose = (ImageView) convertView.findViewById(R.id.imgClose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Mirrors getCount: below nine files the last position is the add cell, which has no file
        // behind it.
        if(filesList.size()<9){
            if(position==getCount()-1){
                // Setting the add icon directly replaces any photo left in a recycled cell, and
                // the close icon is hidden there.
                viewHolder.imgPhoto.setImageResource(R.mipmap.pic_ico_add);
                viewHolder.imgClose.setVisibility(View.GONE);
            }else{
                File file= getItem(position);
                viewHolder.imgPhoto.setImageURI(Uri.fromFile(file));
                viewHolder.imgClose.setVisibility(View.VISIBLE);
                // The tag carries the position to the activity's click handler; it is reset on
                // every bind because cells are recycled.
                viewHolder.imgClose.setTag(position);
                viewHolder.imgClose.setOnClickListener(activity);
            }
        }else {
            File file= getItem(position);
            viewHolder.imgPhoto.setImageURI(Uri.fromFile(file));
            viewHolder.imgClose.setVisibility(View.VISIBLE);
            viewHolder.imgClose.setTag(position);
            viewHolder.imgClose.setOnClickListener(activity);
        }
        return convertView;
    }

    public List<File> getFiles(){
        // Returns the live list, not a copy, so changes made through it skip notifyDataSetChanged.
        return filesList;
    }

    public void updateData(List<File> fileList){
        filesList.clear();
        filesList.addAll(fileList);
        notifyDataSetChanged();
    }

    public void addFile(File file){
        // Nothing here caps the list at nine; above nine, every cell is a photo and there is no
        // add cell.
        filesList.add(file);
        notifyDataSetChanged();
    }

    public void addFiles(List<File> fileList){
        filesList.addAll(fileList);
        notifyDataSetChanged();
    }

    public void removeFile(int position){
        // Removes by index, since the int overload of List.remove is chosen; an index outside the
        // list throws.
        filesList.remove(position);
        notifyDataSetChanged();
    }

    public class ViewHolder{
        public ImageView imgPhoto,imgClose;
    }
}
