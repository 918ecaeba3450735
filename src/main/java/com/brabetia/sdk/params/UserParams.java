/*
 * Login and register body: username, password and SDK version added to the device identity and
 * channel ad id.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：登录/注册；字段名即请求JSON的键。
 */
public class UserParams extends DevAccountsParams {

	private String username;
	private String password;
	private String sdk_version;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}
}
