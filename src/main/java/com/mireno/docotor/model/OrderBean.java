package com.mireno.docotor.model;

import java.util.List;

public class OrderBean extends BaseBean {
	
	public static class Order {
		public String orderid;
		public String head; // 头像
		public String createtime; // 创建时间
		public String time; // 就诊时间
		public String ask_info; // 订单详情
		public int type; // 订单类型：1-图文，2-电话
		public String doctor_info; // 医生信息
		public String oiid; // 订单ID
		public int isMy; // 1我的订单，2同事订单，3:未关联
	}

	public List<Order> data;
}
