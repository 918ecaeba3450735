/*
 * SMS code request made after login: the token with a phone number and an int type.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：登录后获取短信验证码；字段名即请求JSON的键。
 */
public class SmsParams extends ComParams {

	private String phone;
	private int type;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setType(int type) {
		this.type = type;
	}
}
