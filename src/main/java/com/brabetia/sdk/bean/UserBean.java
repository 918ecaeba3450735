/*
 * Adds a UserData block with a user id, contact fields, a pay flag, token, tstamp, sign and three
 * identify fields. UserData.toString prints every one of these fields.
 */
package com.brabetia.sdk.bean;

public class UserBean extends BaseBean {
	public UserData data;

	public class UserData {
		public int userid;
		public String phone;
		public String qq;
		public int is_pay_user;
		public String token;
		public int tstamp;
		public String sign;
		public int identify_ask;
		public String identify_msg;
		public int identify_status;

		@Override
		public String toString() {
			return "UserData [userid=" + userid + ", phone=" + phone + ", qq="
					+ qq + ", is_pay_user=" + is_pay_user + ", token=" + token
					+ ", tstamp=" + tstamp + ", sign=" + sign
					+ ", identify_ask=" + identify_ask + ", identify_msg="
					+ identify_msg + ", identify_status=" + identify_status
					+ "]";
		}

	}

}
