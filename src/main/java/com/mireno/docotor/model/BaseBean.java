/*
 * Fields shared by every response bean: a result code, a message, and the hasnext and lastid
 * values.
 */
package com.mireno.docotor.model;

import java.io.Serializable;

public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * A response succeeded when code equals this value.
	 */
	public static final int CODE_OK = 1;

	public int code;
	public String msg;
	public int hasnext;
	public int lastid;
}
