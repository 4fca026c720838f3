/*
 * Builds the home screen's category grid from HomeBean.Category items, capped at eight cells, with
 * a fixed "more" cell taking the final slot whenever the list is set. getCount decides how many
 * real categories show. getView fills the final position with the more icon and labels instead of
 * a list item, and loads category icons through the shared ImageLoader.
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
import com.mireno.docotor.model.HomeBean;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<HomeBean.Category> categoryList;
	private Context mContext;

	/**
	 * The launcher icon is the placeholder for loading, failure and empty URLs; resetting before
	 * load stops a recycled cell from showing another category's icon.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.ic_launcher)
	.showImageOnFail(R.drawable.ic_launcher)
	.showImageOnLoading(R.drawable.ic_launcher)
	.resetViewBeforeLoading(true)
	.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
	.build();
	
	public class ViewHolder {
		public ImageView imgLogo;
		public TextView txtTitle;
		public TextView txtSubTitle;
	}
	
	public CategoryAdapter(Context context) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public void updateData(List<HomeBean.Category> list) {
		categoryList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// One slot is reserved for the more cell. Three categories give 4 cells (positions 0 to 2
		// real, 3 more); ten categories give 8 cells (0 to 6 real, 7 more); an empty list gives a
		// single more cell; a null list gives none.
		return categoryList != null ? (categoryList.size() < 8 ? categoryList.size() + 1 : 8) : 0;
	}

	@Override
	public HomeBean.Category getItem(int position) {
		return categoryList != null ? categoryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.category_item, null);
			mHolder.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
			mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			mHolder.txtSubTitle = (TextView) convertView.findViewById(R.id.txtSubTitle);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// The last position never calls getItem, so under the cap this cell stands in for every
		// category past the seventh.
		if (position == getCount() - 1) {
			mHolder.imgLogo.setImageResource(R.mipmap.home_ico_more);
			mHolder.txtTitle.setText("更多");
			mHolder.txtSubTitle.setText("全部科室");
		} else {
			HomeBean.Category category = getItem(position);
			
			ImageLoader.getInstance().displayImage(category.icon, mHolder.imgLogo, options);
			mHolder.txtTitle.setText(category.content);
			mHolder.txtSubTitle.setText(category.subtitle);
	
		}
			
		return convertView;
		
	}

	
}
