/*
 * Adapter between a channel plugin and the SDK. Each call wraps the plugin's listener in a
 * BrabeTia static listener (inListener, userListener, payListener or exitListener) before starting
 * the matching flow, then maps the callback codes back. It is a singleton whose only state is the
 * preferences file also used by Helper and Tool. initSDK must run first, so orientation is stored
 * and the init listener exists before InterTool reports. The lifecycle hooks show, hide and remove
 * the floating view.
 */
package com.sqsdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.CertificateActivity;
import com.brabetia.sdk.activity.LoginActivity;
import com.brabetia.sdk.bean.RoleInfo;
import com.brabetia.sdk.bean.User;
import com.brabetia.sdk.inter.CallBackListener;
import com.brabetia.sdk.inter.UserListener;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.InterTool;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.Tool;
import com.sqsdk.sdk.bean.SqPayParams;
import com.sqsdk.sdk.bean.SqUser;
import com.sqsdk.sdk.inter.SqExitCallBackListener;
import com.sqsdk.sdk.inter.SqInitCallBackListener;
import com.sqsdk.sdk.inter.SqPayCallBackListener;
import com.sqsdk.sdk.inter.SqUserCallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对渠道插件的接口，建立在BrabeTia与InterTool之上。
 */
public class SqSdk {

	private static SqSdk instance;

	private SharedPreferences sharedPreferences;

	/**
	 * The context is used only to open preferences and is not kept.
	 */
	private SqSdk(Context context) {
		sharedPreferences = context.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
	}

	public static SqSdk getInstance(Context context) {
		// The first caller's context picks the preferences; contexts passed later are ignored.
		if (instance == null) {
			instance = new SqSdk(context);
		}
		return instance;
	}

	public void initSDK(Activity activity, final SqInitCallBackListener listener) {
		// Saved before any SDK screen opens, so Tool.setScreenOrientation can follow the game.
		sharedPreferences.edit().putBoolean("isLandscape", Tool.isLandscape(activity)).commit();
		BrabeTia.getInstance(activity);
		BrabeTia.inListener = new CallBackListener() {
			@Override
			public void callback(int code, String msg) {
				// Only INIT_SUCCESS counts as success; any other code is reported as a failure
				// with its message.
				if (code == StatusCode.INIT_SUCCESS) {
					listener.onInitSuccess();
				} else {
					listener.onInitFail(msg);
				}
			}
		};
		InterTool.getInstance(activity).doInit(activity);
		InterTool.getInstance(activity).doGetAccountList(activity);
	}

	public void setUserListener(Activity activity, final SqUserCallBackListener listener) {
		BrabeTia.userListener = new UserListener() {
			@Override
			public void onLoginSuccess(User user) {
				// Only uid, tstamp and sign are copied; the plugin's second argument is always
				// null.
				SqUser sqUser = new SqUser();
				sqUser.setUid(user.getUid());
				sqUser.setTstamp(user.getTstamp());
				sqUser.setSign(user.getSign());
				listener.onLoginSuccess(sqUser, null);
			}

			@Override
			public void onLoginFailed(String msg) {
				listener.onLoginFailed(msg, null);
			}

			@Override
			public void onLogout() {
				listener.onLogout(null);
			}
		};
	}

	public void login(Activity activity, String customParams) {
		// The login result reaches the plugin only through BrabeTia.userListener, so
		// setUserListener must be called before login.
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * 注销，不回调游戏（渠道插件自己上报）。
	 */
	public void logout(Activity activity, String customParams) {
		Helper.logout(activity);
	}

	/**
	 * 一笔支付未结束前，新的支付请求被忽略。
	 */
	public void pay(Activity activity, SqPayParams params, final SqPayCallBackListener listener) {
		if (BrabeTia.isPayLock) {
			return;
		}
		// The lock is taken here and released only by the payment flow; until then, further calls
		// return without any callback.
		BrabeTia.isPayLock = true;
		BrabeTia.payListener = new CallBackListener() {
			@Override
			public void callback(int code, String msg) {
				// Only PAY_STATIC_SUCCESS is passed on as success; every other code goes to
				// onFail.
				if (code == StatusCode.PAY_STATIC_SUCCESS) {
					listener.onSuccess(msg);
				} else {
					listener.onFail(msg);
				}
			}
		};
		Intent intent = new Intent(activity, CertificateActivity.class);
		// Payment starts at CertificateActivity, with cer_from marking the payment path and the
		// order passed as "payment_info".
		intent.putExtra("cer_from", StatusCode.CER_FROM_PAY);
		intent.putExtra("payment_info", params);
		activity.startActivity(intent);
	}

	/**
	 * json：roleId、roleName、roleLevel、zoneId、zoneName。
	 */
	public void setUserInfo(Activity activity, String json) {
		try {
			// Missing fields default to "" or 0. Malformed JSON is only printed, and no role info
			// is sent.
			JSONObject obj = new JSONObject(json);
			RoleInfo info = new RoleInfo();
			info.setRoleId(obj.optString("roleId"));
			info.setGameRole(obj.optString("roleName"));
			info.setRoleLevel(obj.optInt("roleLevel"));
			info.setServerId(obj.optInt("zoneId"));
			info.setServerName(obj.optString("zoneName"));
			InterTool.getInstance(activity).setRoleInfo(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未初始化时由游戏自己退出，否则显示SDK的退出对话框。
	 */
	public void exit(Activity activity, final SqExitCallBackListener listener) {
		if (!BrabeTia.hasInit) {
			listener.onGameExit();
			return;
		}
		BrabeTia.exitListener = new CallBackListener() {
			@Override
			public void callback(int code, String msg) {
				// Only EXIT_GAME is forwarded; CONTINUE_GAME just leaves the dialog closed.
				if (code == StatusCode.EXIT_GAME) {
					listener.onChannelExit();
				}
			}
		};
		InterTool.getInstance(activity).doExit(activity);
	}

	public void applicationDestory(Activity activity) {
		BrabeTia.getInstance(activity).removeFloatView();
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onResume(Activity activity) {
		// The floating view comes back on resume only while logged in; onPause hides it
		// regardless.
		if (BrabeTia.isLogin) {
			BrabeTia.getInstance(activity).showFloatView();
		}
	}

	public void onPause(Activity activity) {
		BrabeTia.getInstance(activity).hideFloatView();
	}

	public void onStop(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onDestroy(Activity activity) {
		BrabeTia.getInstance(activity).removeFloatView();
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Keeps the saved orientation current, so SDK screens opened after a rotation match the
		// game.
		sharedPreferences.edit().putBoolean("isLandscape", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE).commit();
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
