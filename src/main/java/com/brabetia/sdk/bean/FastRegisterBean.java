/*
 * Adds a data block with username and password strings to BaseBean's errno and msg.
 */
package com.brabetia.sdk.bean;

public class FastRegisterBean extends BaseBean {

	public FastRegisterData data;

	public class FastRegisterData {
		public String username;
		public String password;
	}

}
