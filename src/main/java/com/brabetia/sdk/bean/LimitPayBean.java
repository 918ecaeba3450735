/*
 * Adds a data block with an int money_ask and a string money_msg to BaseBean's errno and msg.
 */
package com.brabetia.sdk.bean;

public class LimitPayBean extends BaseBean {
	public LimitPayData data;

	public class LimitPayData {
		public int money_ask;
		public String money_msg;
	}

}
