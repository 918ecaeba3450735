/*
 * Callbacks telling whether SDK init worked, with a reason text on failure.
 */
package com.sqsdk.sdk.inter;

public interface SqInitCallBackListener {

	void onInitSuccess();

	void onInitFail(String msg);
}
