/*
 * Adds a data block holding a single username string to BaseBean's errno and msg.
 */
package com.brabetia.sdk.bean;

public class ResetPwdBean extends BaseBean {

	public ResetPwdData data;

	public class ResetPwdData {
		public String username;

	}

}
