package com.mireno.docotor.model;

import java.util.List;

public class MyOrderBean extends BaseBean {
	
	public static class Order {
		public String orderid; // 订单ID
		public String order_no; // 订单流水
		public int type; // 订单类型：1-图文，2-电话
		public String ctid; // 分类ID
		public String did; // 医生ID
		public String doctor_name; // 医生姓名
		public String head; // 头像
		public String department; // 医生科室
		public String position; // 职位
		public int end_num; // 剩余提交问题数
		public int max_num; // 一共可提交数
		public String graphic_num; // 图文购买单位，一个套餐几个次数
		public String phone_num; // 电话购买单位，次数
		public String payfrom; // 1:支付宝，2:微信支付，3:余额支付
		public String price; // 单次价格
		public String total_price; // 总价格
		public long paytime; // 支付时间
		public int type_wz; // 问诊类型
		public int status; // 1:充值，2:免费，3:支付宝，4:微信支付，5:余额支付
		public long createtime; // 注册时间
	}

	public List<Order> data;
}
