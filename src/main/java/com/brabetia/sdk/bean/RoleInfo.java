/*
 * Holds a game role's details: role id, server id and name, role name, and level. Server id and
 * level are ints that default to 0 when unset, and the strings default to null. It has only plain
 * getters and setters, with no checks.
 */
package com.brabetia.sdk.bean;

/**
 * 游戏角色信息，由InterTool.setRoleInfo保存并上传。
 */
public class RoleInfo {

	private String roleId;
	private int serverId;
	private String serverName;
	private String gameRole;
	private int roleLevel;

	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getGameRole() {
		return gameRole;
	}
	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}
	public int getRoleLevel() {
		return roleLevel;
	}
	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}
}
