/*
 * Phone bind or unbind body: the token, phone number, an int type and the SMS code; type is 0
 * unless set.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：绑定/解绑手机；字段名即请求JSON的键。
 */
public class SetPhoneParams extends ComParams {

	private String phone;
	private int type;
	private String sms_code;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}
}
