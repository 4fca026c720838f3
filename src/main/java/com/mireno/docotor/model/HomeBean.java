/*
 * Home screen response holding a message count, banners, categories and a know_url link.
 */
package com.mireno.docotor.model;

import java.util.List;

public class HomeBean extends BaseBean {
	
	public static class Category{
		public String ctid;
		public String subtitle;
		public String icon;
		public String content;
	}
	
	public static class Banner{
		public String bid;
		/**
		 * AdBannerAdapter opens a web page only when type is 2, using url and content.
		 */
		public int type;
		public String url;
		public String pic;
		public String picPath;
		public String content;
	}
	
	/**
	 * Non-static inner class, so it needs an enclosing HomeBean.
	 */
	public class HomeData {
		public int messageNum;
		public List<Banner> bannerList;
		public List<Category> categoryList;
		public String know_url;
	}
	
	public HomeData data;
}
