package com.mireno.docotor.model;

import java.io.Serializable;
import java.util.List;

/**
 * Response for a hospital page: its info plus a three-level tree of category, department and kind.
 */
public class HospitalDetailBean extends BaseBean {

	/**
	 * Leaf level, reached through Department.son.
	 */
	public static class Kind implements Serializable {
		public String ctid;
		public String pctid;
		public String cate_name;
	}

	public static class Department implements Serializable {
		public String ctid;
		public String pctid;
		public String cate_name;
		public List<Kind> son;
	}

	/**
	 * Top level. num_str and doc_num are Strings, and son holds the Departments.
	 */
	public static class Category implements Serializable {
		public String ctid;
		public String pctid;
		public String cate_name;
		public String num_str;
		public String doc_num;
		public List<Department> son;
	}

	public static class HospitalInfo implements Serializable {
		public String head;
		public String grade;
		public String hlid;
		public String hospital_name;
		public String address;
	}

	/**
	 * Every nested class is Serializable, so this whole graph can be serialized; a new field of a
	 * non-serializable type would break that.
	 */
	public static class HospitalDetail implements Serializable {
		public HospitalInfo info;
		public List<Category> categoryList;
	}

	public HospitalDetail data;

}
