/*
 * Response for a doctor's page: a profile, the consultation packages on offer, comments and past
 * questions. Comment and Question are reused by AppraiseBean and ConsultBean for their own lists.
 */
package com.mireno.docotor.model;

import java.util.List;

public class DocotorDetailBean extends BaseBean {

	/**
	 * Aggregates the four parts of the page, each of which may be read independently.
	 */
	public static class DocotorDetail {
		public DocotorInfo info;
		public List<Package> packages;
		public List<Comment> commentList;
		public List<Question> askList;
	}
	
	public static class DocotorInfo {
		public String head; // 头像
		public String experience; // 经验数量
		public String praise_rate; // 患者点赞率
		public String doctor_name; // 医生名称
		public String position; // 职位
		public String hospital_info;
		public String summary; // 简介
		public String introduction;
		/**
		 * is_follow is an int flag taken from the response.
		 */
		public int is_follow;

		public String did;

	}
	
	public static class Package{
		public String coid; // 套餐id
		public String desc; // 套餐名称
		public String price; // 套餐价格
		public String priceStr; // 套餐价格
		/**
		 * num is a String here, while ConsultDataBean.ConsultPkg holds its count as an int.
		 */
		public String num; // 问诊次数
		public int type;
	}

	/**
	 * score is an int, while time and createtime are Strings.
	 */
	public static class Comment{
		public String title; // 处方
		public String time; // 时间
		public String ieid;
		public int score; //评分
		public String evaluate;
		public String patient_name;
		public String pid;
		public String head;
		public String createtime;
	}

	/**
	 * Links to a patient by pid and to an order by orderid, with oiid held alongside.
	 */
	public static class Question{
		public String title; // 处方
		public String time; // 时间
		public String ask_info; // 病情
		public String pid;
		public String oiid;
		public int otype; // 1:图文，2:电话，3:免费
		public String head;
		public String orderid;
		public String createtime;
	}

	public DocotorDetail data;
}
