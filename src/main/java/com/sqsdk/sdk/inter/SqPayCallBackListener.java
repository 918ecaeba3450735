/*
 * Payment result callbacks, each carrying a text that describes the outcome.
 */
package com.sqsdk.sdk.inter;

public interface SqPayCallBackListener {

	void onSuccess(String successInfo);

	void onFail(String failInfo);
}
