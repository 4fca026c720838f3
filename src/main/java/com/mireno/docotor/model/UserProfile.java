package com.mireno.docotor.model;

/**
 * The stored user profile read and written by UserProfile_ and UserProfileCursor. The fields are
 * accessed directly by those two classes, so they stay public and non-final; the no-arg
 * constructor is the one MyObjectBox declares (flags 1).
 */
public class UserProfile {

	public long id;
	public String name;
	public String head;
	public String phone;

	public UserProfile() {
	}
}
