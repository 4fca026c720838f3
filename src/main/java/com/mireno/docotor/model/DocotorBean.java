/*
 * Response whose data is a list of doctors, each with a hospital, a category id and two separate
 * prices.
 */
package com.mireno.docotor.model;

import java.util.List;

public class DocotorBean extends BaseBean {

	/**
	 * tw_price and dh_price are two separate prices, both kept as Strings.
	 */
	public static class Docotor {
		public String did;
		public String hid;
		public String hospital_name;
		public String ctid;
		public String head;
		public String doctor_name;
		public String position;
		public String praise_rate;
		public String tw_price;
		public String dh_price;
		public String summary;
	}

	public List<Docotor> data;

}
