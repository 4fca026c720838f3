/*
 * Response holding one doctor's short profile together with a list of patients; every nested class
 * is Serializable, so the data can be written as one object graph.
 */
package com.mireno.docotor.model;

import java.io.Serializable;
import java.util.List;

public class DocotorPatientBean extends BaseBean {

	public static class Patient implements Serializable{
		public String pid;
		public String name;
	}
	
	public static class Docotor implements Serializable{
		public String hospital_info;
		public String position;
		public String doctor_name;
		public String did;
		public String praise_rate;
		public String head;
	}
	
	public static class DocotorPatient implements Serializable{
		public Docotor info;
		/**
		 * The field name is spelt patinet and is used as it stands.
		 */
		public List<Patient> patinet;
	}
	
	public DocotorPatient data;
	
}
