/*
 * Response whose data is a list of bank cards; CardBean is Serializable, so a single card can be
 * written with Java serialization.
 */
package com.mireno.docotor.model;

import java.io.Serializable;
import java.util.List;

public class BankBean extends BaseBean {

	public static class CardBean implements Serializable {
		public String name;
		public String type;
		public String cardnum;
		public String bcid;
		public String bank_name;
	}
	
	public List<CardBean> data;
}
