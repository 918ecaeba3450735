/*
 * Receives a result code and message for init, payment or exit, with one call per result.
 */
package com.brabetia.sdk.inter;

/**
 * 初始化、支付、退出的回调，code取自StatusCode。
 */
public interface CallBackListener {

	void callback(int code, String msg);
}
