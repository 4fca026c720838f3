/*
 * Response whose data is a list of followed doctors with their hospital, department and praise
 * rate.
 */
package com.mireno.docotor.model;

import java.util.List;

public class AttentionBean extends BaseBean {
	
	public List<DocotorBean> data;
	
	/**
	 * Every field, praise_rate included, is kept as a String.
	 */
	public static class DocotorBean {
		public String foid;
		public String name;
		public String head;
		public String position;
		public String department;
		public String hospital_name;
		public String praise_rate;
		public String hospital_grade;
	}
}
