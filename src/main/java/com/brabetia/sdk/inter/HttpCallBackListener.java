/*
 * Implemented by screens that make HTTP requests. Each method receives the request code that was
 * given when the request was sent.
 */
package com.brabetia.sdk.inter;

/**
 * HttpTool的回调：onHttpStart在发起请求的线程上立即调用，其余两个在主线程上调用。
 */
public interface HttpCallBackListener {

	void onHttpStart(int requestCode);

	void onHttpSuccess(int requestCode, String result);

	void onHttpError(int requestCode, String msg);
}
