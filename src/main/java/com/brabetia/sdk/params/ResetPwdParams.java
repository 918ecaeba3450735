/*
 * Password change body for a logged-in player: the token with the old and the new password.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：修改密码；字段名即请求JSON的键。
 */
public class ResetPwdParams extends ComParams {

	private String old_password;
	private String new_password;

	public void setOld_password(String old_password) {
		this.old_password = old_password;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}
}
