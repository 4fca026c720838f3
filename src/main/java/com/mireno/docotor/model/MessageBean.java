/*
 * Response whose data holds a system message string and a list of user messages.
 */
package com.mireno.docotor.model;

import java.util.List;

public class MessageBean extends BaseBean {

	public static class Message {
		public String mid;
		public String title;
		public String content;
		public String head;
		public String nickname;
		public long createtime;
		public int ms_type;
		public int status;
		public String uid;
		public String oiid;
	}

	/**
	 * sys_message is a single String, separate from the message list.
	 */
	public static class MessageData {
		public String sys_message;
		public List<Message> message;
	}

	public MessageData data;
}
