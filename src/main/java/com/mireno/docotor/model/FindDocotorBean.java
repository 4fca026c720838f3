/*
 * Response for browsing doctors: hospital and disease counts, plus a two-level tree of categories
 * and their departments.
 */
package com.mireno.docotor.model;

import java.util.List;

public class FindDocotorBean extends BaseBean {

	public static class Department{
		public String ctid;
		public String content;
		public String subtitle;
		public String status;
		public String level;
		public String pctid;
		public String mctid;
		public String sort;
		public String createtime;
	}
	/**
	 * Each Category carries a doctor count and its Departments in son; Department has no son, so
	 * the tree stops there.
	 */
	public static class Category{
		public String ctid;
		public String content;
		public String subtitle; //分类名
		public String status;
		public String doctor_num;
		public String level;
		public String pctid;
		public String mctid;
		public String sort;
		public String createtime;
		public List<Department> son;
	}
	
	/**
	 * Both counts are Strings.
	 */
	public static class FindDocotor{
		public String hospital_num;
		public String disease_num;
		public List<Category> categoryList;
	}
	
	public FindDocotor data;
}
