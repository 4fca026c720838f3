package com.mireno.docotor.model;

import java.io.Serializable;
import java.util.List;

public class PatientBean extends BaseBean {

	public static class Patient implements Serializable{
		public String pid;
		public String name;
		public int sex;
		public String birthday;
		public String createtime;
		public String age;
		public int is_default;
	}
	
	public List<Patient> data;
	
}
