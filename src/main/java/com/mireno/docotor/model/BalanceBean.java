/*
 * Response whose data is a list of balance records, each with a type, amounts and a creation time.
 */
package com.mireno.docotor.model;

import java.io.Serializable;
import java.util.List;

public class BalanceBean extends BaseBean {

	/**
	 * Non-static inner class, so each Balance needs an enclosing BalanceBean to be created.
	 */
	public class Balance implements Serializable {
		public int type;
		public String adjust_type;
		public String prid;
		public String createtime;
		public String price;
		public String recharge_money;
		public String toid;
		public String log_name;
	}

	public List<Balance> data;
}
