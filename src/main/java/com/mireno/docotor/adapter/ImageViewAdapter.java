/*
 * Feeds a grid of image URI strings. updateData swaps in the list and refreshes the grid. getView
 * reuses each cell's ViewHolder from the view tag and hands the cell's string to the shared
 * ImageLoader, which loads it asynchronously into the cell's ImageView.
 */
package com.mireno.docotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mireno.docotor.R;

import java.util.List;

/**
 * @ClassName: com.mireno.docotor.adapter.ImageViewAdapter.java
 * @Description: 图片网格适配器
 */
public class ImageViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * Null until updateData runs; getCount then returns 0, so no cells are requested.
     */
    private List<String> imageList;

    /**
     * default_avatar stands in for an empty URI, a failed load and the wait. The recycled cell is
     * cleared before loading, and bitmaps are decoded to the exact view size in RGB_565 and cached
     * on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar).
                    showImageOnLoading(R.drawable.default_avatar).
                    resetViewBeforeLoading(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).build();

    public ImageViewAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return null != imageList ? imageList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return null != imageList ? imageList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String image = getItem(position);
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.grid_image_item, null);
            viewHolder = new ViewHolder();
            // The lookup id is imgPhone, while the holder field is named imgPhoto.
            viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding on every call, for new and recycled cells alike, lets the loader replace
        // whatever the reused cell showed.
        ImageLoader.getInstance().displayImage(image,viewHolder.imgPhoto, options);
        return convertView;
    }

    public void updateData(List<String> imageList){
        // Stores the caller's list reference; a null argument empties the grid.
        this.imageList=imageList;
        notifyDataSetChanged();
    }

    public class ViewHolder {

        public ImageView imgPhoto;

    }
}
