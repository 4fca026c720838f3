/*
 * Feeds a ViewPager with banner pages built from a list of HomeBean.Banner entries that the caller
 * hands in through updateDate. For each page, instantiateItem inflates a layout and loads the
 * banner's picPath into its image with Universal Image Loader, showing a spinner while loading. It
 * also attaches a tap handler that opens WebviewActivity for web-page banners. Until updateDate is
 * called, the list is null and getCount reports zero pages.
 */
package com.mireno.docotor.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mireno.docotor.R;
import com.mireno.docotor.ui.WebviewActivity;

import java.util.List;

public class AdBannerAdapter extends PagerAdapter{
	
	/**
	 * Set only through updateDate and kept as the reference passed in. While it is null, getCount
	 * returns 0 and getItem returns null.
	 */
	private List<HomeBean.Banner> adList;
    private Context context;
	private LayoutInflater inflater;
    private DisplayImageOptions options;
	/**
	 * Shared loader singleton; it has to be initialised with a configuration elsewhere before
	 * displayImage runs here.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public AdBannerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
        // The banner_default drawable covers an empty URI, a failed load and the time while
        // loading. Each image is reset before loading, cached on disk, scaled exactly to the view
        // and decoded as RGB_565, which uses 2 bytes per pixel instead of 4. It then fades in over
        // 300 ms.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.banner_default)
        .showImageOnFail(R.drawable.banner_default)
        .showImageOnLoading(R.drawable.banner_default)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself as the page key, so a view belongs to
		// a key only when both are the same view.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int pos) {
        View imageLayout = inflater.inflate(R.layout.image_pager_item, container, false);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The banner is read from the list when the image is tapped, using the position
				// captured when the page was built.
				HomeBean.Banner ad = adList.get(pos);
		        
        		// Only type 2 reacts, and taps on any other type do nothing. For example, a type 2
        		// banner with content "Flu tips" opens WebviewActivity with "Flu tips" as the
        		// title and the banner's url as the page.
        		switch (ad.type) {
				case 2: // web page banner
					Intent intent = new Intent(context, WebviewActivity.class);
			        intent.putExtra("webview_title", ad.content);
			        intent.putExtra("webview_url", ad.url);
			        context.startActivity(intent);
					break;
				}
			}
		});
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        // The spinner is shown when loading starts and hidden on both failure and completion. On
        // failure the options fall back to banner_default.
        imageLoader.displayImage(adList.get(pos).picPath, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                spinner.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
            }
        });

        // PagerAdapter expects instantiateItem to add its page to the container; the same view is
        // then returned as the key.
        container.addView(imageLayout, 0);
        return imageLayout;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view from instantiateItem, so removing it takes the page out of the
        // pager.
        container.removeView((View) object);
    }

	@Override
	public int getCount() {
		if (adList != null) {
			return adList.size();
		}
		return 0;
	}

	public String getItem(int position) {
		if (adList != null) {
			// No bounds check is made, so position must lie between 0 and getCount() - 1.
			return adList.get(position).picPath;
		}
		return null;
	}
	
	public void updateDate(List<HomeBean.Banner> adList) {
		this.adList = adList;
		// Makes the pager ask getCount again, so the new list size takes effect.
		notifyDataSetChanged();
	}
}
