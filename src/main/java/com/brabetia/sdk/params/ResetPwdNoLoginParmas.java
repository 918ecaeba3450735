/*
 * Password reset body for a player who is not logged in: phone, SMS code and new password. It
 * builds on device identity instead of a token.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：未登录找回密码；字段名即请求JSON的键。
 */
public class ResetPwdNoLoginParmas extends DevAccountsParams {

	private String phone;
	private String sms_code;
	private String new_password;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}
}
