/*
 * Base request body holding only the login token; subclasses add their own fields.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：登录令牌；字段名即请求JSON的键。
 */
public class ComParams {

	private String token;

	public void setToken(String token) {
		this.token = token;
	}
}
