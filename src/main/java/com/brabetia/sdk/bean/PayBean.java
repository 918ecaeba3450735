/*
 * Adds a PayData block of order_id plus per-channel strings. Unlike the others, unionpay_params is
 * typed Object.
 */
package com.brabetia.sdk.bean;

public class PayBean extends BaseBean {

	public PayData data;

	public class PayData {
		public String order_id;
		public String alipay_content;
		public String alipay_sign;
		public String unionpay_url;
		public String yeepay_url;
		public String zwx_prepay_id;
		public String zwx_prepay_url;
		public Object unionpay_params;
		public String wft_token_id;
	}

}
