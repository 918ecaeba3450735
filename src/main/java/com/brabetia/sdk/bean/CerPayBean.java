/*
 * Adds a data block with an int identify_ask and a string identify_msg to BaseBean's errno and
 * msg.
 */
package com.brabetia.sdk.bean;

public class CerPayBean extends BaseBean {
	public CerPayData data;

	public class CerPayData {
		public int identify_ask;
		public String identify_msg;
	}

}
