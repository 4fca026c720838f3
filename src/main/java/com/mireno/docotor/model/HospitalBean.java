/*
 * Response whose data is a list of hospitals with their region, grade, name, address and icon.
 */
package com.mireno.docotor.model;

import java.util.List;

public class HospitalBean extends BaseBean {
	
	public static final class Hospital {
		public String hid; // 分院ID
		public String hlid; // 区域ID
		public String head; // 图标 224*142
		public String hospital_grade; // 几级医院
		public String hospital_name; // 医院名称
		public String address; // 医院地址
	}
	
	public List<Hospital> data;
}
