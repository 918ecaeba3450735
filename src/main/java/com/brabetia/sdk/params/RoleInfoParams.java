/*
 * Role upload body sent with the token: role id, level, name, server id and server name. Field
 * names become JSON keys exactly as written, so renaming a field changes the request.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：上传角色信息；字段名即请求JSON的键。
 */
public class RoleInfoParams extends ComParams {

	private String role_id;
	private int role_leve;
	private String role_name;
	private int server_id;
	private String server_name;

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public void setRole_leve(int role_leve) {
		this.role_leve = role_leve;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
}
