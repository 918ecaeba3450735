/*
 * Carries one purchase between screens as a Serializable intent extra: item name, amount in cents,
 * a custom value sent back in the order request, and a count.
 */
package com.brabetia.sdk.bean;

import java.io.Serializable;

/**
 * 支付详情，经Intent传给CertificateActivity和PayActivity。amount以分为单位。
 */
public class PaymentInfo implements Serializable {

	/**
	 * Set explicitly, so serialization does not depend on a computed version id.
	 */
	private static final long serialVersionUID = 1L;

	private String itemName;
	private int amount;
	private String customParam;
	private int count;

	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getCustomParam() {
		return customParam;
	}
	public void setCustomParam(String customParam) {
		this.customParam = customParam;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
