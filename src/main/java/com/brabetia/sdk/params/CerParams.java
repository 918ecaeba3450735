/*
 * Request body for identity verification: the token plus real name, ID card number and a type
 * string, serialized under these field names.
 */
package com.brabetia.sdk.params;

/**
 * 请求参数：实名认证；字段名即请求JSON的键。
 */
public class CerParams extends ComParams {

	private String true_name;
	private String id_card;
	private String type;

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public void setType(String type) {
		this.type = type;
	}
}
