/*
 * Device identity request body: a random id, IMEI and MAC, plus the inherited channel_ad_id. The
 * login, SMS and recovery bodies build on it.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：设备标识（获取本设备帐号列表）；字段名即请求JSON的键。
 */
public class DevAccountsParams extends FastRegisterParams {

	private String random_id;
	private String imei;
	private String mac;

	public void setRandom_id(String random_id) {
		this.random_id = random_id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
