package com.mireno.docotor.model;

import java.util.List;

public class MyCommentBean extends BaseBean {

	/**
	 * One consultation and its review state. score and type are ints.
	 */
	public static class Comment {
		public int status; // 使用状态，0未使用，1已使用，2评论过了
		public String oiid; // 订单ID
		public String doctor_name; // 医生姓名
		public String did; // 医生ID
		public String department; // 科室
		public String position; // 职位
		public String doctor_head; // 医生头像
		public int type; // 问诊类型，1-图文，2-电话，3-免费
		public String evaluate; // 评价内容
		public String createtime; // 问诊时间
		public int score;// 评分

	}

	public List<Comment> data;
}
