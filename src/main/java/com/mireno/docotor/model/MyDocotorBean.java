/*
 * Response whose data is a list of the user's doctors, each linked to one patient.
 */
package com.mireno.docotor.model;

import java.util.List;

public class MyDocotorBean extends BaseBean {
	
	public static class Patient {
		public String pid;
		public String name;
	}
	
	public static class Docotor {
		public String did;
		public String hid;
		public String ctid;
		public String head;
		public String doctor_name;
		public String praise_rate;
		public String doctor_info;
		public String hospital_info;
		/**
		 * A single Patient per doctor entry, not a list.
		 */
		public Patient patient;
	}

	public List<Docotor> data;
}
