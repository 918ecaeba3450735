/*
 * SMS code request made before login: an int type and a phone number on top of device identity.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：未登录获取短信验证码；字段名即请求JSON的键。
 */
public class SmsNoLoginParams extends DevAccountsParams {

	private int type;
	private String phone;

	public void setType(int type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
