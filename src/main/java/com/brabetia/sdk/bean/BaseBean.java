/*
 * Carries the common reply fields errno and msg; BindPhoneFragment treats errno 1 as success, 2 as
 * a token error, and anything else by showing msg.
 */
package com.brabetia.sdk.bean;

public class BaseBean {

	public int errno;
	public String msg;
     
}
