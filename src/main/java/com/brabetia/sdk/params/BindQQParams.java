/*
 * Request body for binding a QQ number: the token plus the qq field.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：绑定QQ；字段名即请求JSON的键。
 */
public class BindQQParams extends ComParams {

	private String qq;

	public void setQq(String qq) {
		this.qq = qq;
	}
}
