/*
 * Response holding one balance record in full, including order and serial numbers, the bank name
 * and a status.
 */
package com.mireno.docotor.model;

public class BalanceDetailBean extends BaseBean {

	/**
	 * Non-static inner class, so it is created through an enclosing BalanceDetailBean.
	 */
	public class BalanceDetail {
		public String prid;
		public String uid;
		public int type;
		public String adjust_type;
		public String toid;
		public String order_no;
		public String serial_no;
		public String surplus_money;
		public String recharge_money;
		public String price;
		public String number;
		public String bank_name;
		public String remark;
		/**
		 * Unlike BalanceBean.Balance, createtime is a long here.
		 */
		public long createtime;
		public int status;
	}
	
	public BalanceDetail data;
}
