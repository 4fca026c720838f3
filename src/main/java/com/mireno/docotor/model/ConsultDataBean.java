/*
 * Response for starting a consultation. Its data groups the user's patients, the doctor's priced
 * packages, two intro texts and a short doctor profile.
 */
package com.mireno.docotor.model;

import java.util.List;

public class ConsultDataBean extends BaseBean {
	
	public ConsultData data;

	public static class PatientInfo {
		public String pid; // 患者id
		public String name; // 姓名
		public String head; // 头像
		public int sex; // 性别([0:男,1:女,2:未知])
		public String birthday; // 出生日期
		public int age; // 年龄
		public long createtime; // 添加日期
		public int is_default; // 0:未选中，1:选中
		public int is_bind;  //1:是，0:否
	}
	public static class ConsultPkg{
		public String coid;
		public int type; //图文=1，电话=2
		public int num;
		/**
		 * The price is held twice, as price and priceStr, both Strings.
		 */
		public String price;
		public String priceStr;
	}
	
	public static class ConsultIntro{
		public String item1;
		public String item2;
	}
	
	public static class DocotorInfo{
		public String did;
		public String head;
		public String doctor_name;
		public String hospital_info;
		public String position ;//职称
		public String praise_rate ;
	}
	
	/**
	 * list holds the selectable patients, with is_default marking the preselected one. pkgs holds
	 * the packages offered, and info holds the doctor shown with them.
	 */
	public static class ConsultData {
		public List<PatientInfo> list;
		public List<ConsultPkg> pkgs;
		public ConsultIntro intro;
		public DocotorInfo info;
	}
}
