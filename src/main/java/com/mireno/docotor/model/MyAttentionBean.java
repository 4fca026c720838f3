package com.mireno.docotor.model;

import java.util.List;

/**
 * Response listing the doctors the user follows.
 */
public class MyAttentionBean extends BaseBean {
	
	public static class Attention {
		public String foid; // 自增ID
		public String uid; // 关注人ID
		public String did; // 被关注者ID
		public String name; // 被关注者姓名
		public String head; // 被关注者头像
		public String hospital_grade; // 几级医院
		public String hospital_name; // 医院名称
		public String ctid; // 科室ID
		public String department; // 科室名称
		public String hlid; // 区域ID
		public String position; // 职位
		public String praise_rate; // 点赞率
	}

	public List<Attention> data;
}
