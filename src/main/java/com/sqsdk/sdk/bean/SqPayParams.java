/*
 * A PaymentInfo subtype that adds only a fixed serialization version.
 */
package com.sqsdk.sdk.bean;

import com.brabetia.sdk.bean.PaymentInfo;

/**
 * 渠道插件传入的支付参数（商品名、金额（分）、透传参数、游戏币数量）。
 */
public class SqPayParams extends PaymentInfo {

	private static final long serialVersionUID = 1L;
}
