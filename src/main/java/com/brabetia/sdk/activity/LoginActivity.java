/*
 * Shows the login flow in one container, starting with the login page. setCurFragment swaps pages
 * by replacing the fragment, so a page is rebuilt every time it is shown. The back key closes the
 * screen and reports a cancelled login through BrabeTia.userListener.
 */
package com.brabetia.sdk.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.fragment.FindAccountFrame;
import com.brabetia.sdk.fragment.LoginFragment;
import com.brabetia.sdk.fragment.RegisterFragment;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.Tool;

/**
 * 登录界面：0 登录，1 注册，2 找回密码。
 */
public class LoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "itg_activity_login"));
		SharedPreferences sharedPreferences = getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
		Tool.setScreenOrientation(this, sharedPreferences);
		setCurFragment(0);
	}

	public void setCurFragment(int index) {
		Fragment fragment;
		// 1 opens registration, 2 opens account recovery, and any other value opens login.
		if (index == 1) {
			fragment = new RegisterFragment();
		} else if (index == 2) {
			fragment = new FindAccountFrame();
		} else {
			fragment = new LoginFragment();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(Helper.getResId(this, "itg_login_content"), fragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The screen closes and the key is consumed either way; the listener is told only if
			// the game set one.
			finish();
			if (BrabeTia.userListener != null) {
				BrabeTia.userListener.onLoginFailed("取消登录");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
