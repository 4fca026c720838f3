/*
 * Response holding one consultation in full: the doctor and patient, the question with its
 * pictures, limits on the number of follow-ups, and the list of answers.
 */
package com.mireno.docotor.model;

import java.util.List;

public class ConsultDetailBean extends BaseBean {
	
	/**
	 * Non-static inner class, so it needs an enclosing ConsultDetailBean.
	 */
	public class ConsultDetail {
		public String did; //医生id,
		public String doctor_name; //医生姓名,
		public String doctor_head; //医生头像,
		public String patient_name; //患者姓名,
		public String patient_head; //患者头像,
		public String sex_name; //性别
		public int age; //年龄,
		public int type_wz; //问诊类型
		public String title; //问诊标题,
		public String content; //问诊内容,
		public List<String> pics; //图片链接,
		public int is_allergy; //是否过敏(0:无，1:有),
		public long illness_time; //病情持续时间,
		public long createtime; //提问时间,
		public int type; //问诊类型，图文问诊为1，电话问诊为2，免费问诊为3
		public String priceStr; //价格
		public String doctor_phone; //客服电话
		public String phone; //患者电话
		/**
		 * max_num and end_num are plain counts that come with the consultation and are not checked
		 * against each other here.
		 */
		public int max_num;
		public int end_num;
		public int is_evaluate; //0:未评价，1：已评价
		public String pid;
		/**
		 * The answers in order as received; each carries its own type, text, phone and pictures.
		 */
		public List<Anwser> anwser;
	}
	
	/**
	 * Static, unlike ConsultDetail, so an Anwser can be created without an enclosing bean.
	 */
	public static class Anwser {
		public String content;
		public long time;
		public int type;
		public String title;
		public String phone;
		public List<String> pics;
	}
	
	public ConsultDetail data;
}
