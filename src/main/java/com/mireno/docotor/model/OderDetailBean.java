package com.mireno.docotor.model;

public class OderDetailBean extends BaseBean {
	
	public static class Order {
		public String oiid;
		public String did; // 医生ID
		public String doctor_name; // 医生名称
		public String department; // 科室
		public String position;
		public String head; // 头像
		public String order_no; // 订单no
		public String phone_num; // 电话
		public String graphic_num; // 图文
		public String payfrom; // 1:充值，2:免费，3:支付宝，4:微信支付，5:余额支付
		public String price; // 价格
		public String total_price; // 价格
		public long paytime; // 支付时间
		public long createtime; // 创建时间
		public int status; // 评论使用状态
		public int type; // 订单类型：1-图文，2-电话
		public int type_wz; // 问诊类型,
		public String ctid;
		public String orderid;
		public int end_num;
		public int max_num;
	}

	public Order data;
}
