/*
 * Root of the device-side request bodies, holding only the channel ad id, which is 0 unless set.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：一键注册；字段名即请求JSON的键。
 */
public class FastRegisterParams {

	private int channel_ad_id;

	public void setChannel_ad_id(int channel_ad_id) {
		this.channel_ad_id = channel_ad_id;
	}
}
