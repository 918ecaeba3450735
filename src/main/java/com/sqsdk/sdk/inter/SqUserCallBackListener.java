/*
 * Callbacks for login success with its SqUser, logout and failed login, each handing back an
 * untyped custom parameter object.
 */
package com.sqsdk.sdk.inter;

import com.sqsdk.sdk.bean.SqUser;

public interface SqUserCallBackListener {

	void onLoginSuccess(SqUser user, Object customParams);

	void onLogout(Object customParams);

	void onLoginFailed(String resultMsg, Object customParams);
}
