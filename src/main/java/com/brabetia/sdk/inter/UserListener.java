/*
 * Lets the game learn about login results and logout; a failure carries a message text.
 */
package com.brabetia.sdk.inter;

import com.brabetia.sdk.bean.User;

/**
 * 帐号回调：登录成功、登录失败、注销。
 */
public interface UserListener {

	void onLoginSuccess(User user);

	void onLoginFailed(String msg);

	void onLogout();
}
