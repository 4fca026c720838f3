/*
 * Response whose data is a list of knowledge articles, each with an id, title, picture and times.
 */
package com.mireno.docotor.model;

import java.util.List;

public class KnowledgeBean extends BaseBean {
	
	public static class Knowledget{
		public String kid;
		public String title;
		public String pic;
		public String time;
		public String createtime;
	}
	
	public List<Knowledget> data;
}
