/*
 * Runs the account login screen: it fills the name and password fields from preferences, validates
 * the input and posts a signed login request, acting as its own HTTP callback. On success,
 * savaData records the account, the session values and the certification flags. checkToCer then
 * either opens CertificateActivity or goes through checkToBind, which sends some users to the
 * phone-binding screen and the rest to toGame, where the registered user listener receives the
 * result. onHttpStart must run before either the success or the error callback, since both cancel
 * the dialog it creates. Static fields let findAccount refill the form from outside once the view
 * exists.
 */
package com.brabetia.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.CertificateActivity;
import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.activity.LoginActivity;
import com.brabetia.sdk.bean.User;
import com.brabetia.sdk.bean.UserBean;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.UserParams;
import com.brabetia.sdk.tools.AESHelper;
import com.brabetia.sdk.tools.ApkInfo;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.GsonUtils;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.HttpTool;
import com.brabetia.sdk.tools.InterTool;
import com.brabetia.sdk.tools.LogUtils;
import com.brabetia.sdk.tools.LoginCheckVild;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.ToastTool;
import com.brabetia.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LoginFragment extends Fragment implements View.OnClickListener,
		HttpCallBackListener {
	private ImageButton see_btn, more_btn;// 密码可见、历史帐号操作
	private TextView toregist_btn, to_find_txt;// 注册、找回密码入口
	private static EditText edit_name, edit_pwd;// 账号密码输入框
	private Button login_btn;// 登录按钮
	/**
	 * True while the password is shown as plain text; only doPwdSee flips it.
	 */
	private boolean see = false;
	/**
	 * Static, so the arrow state carries over between fragment instances; every popup opening
	 * flips it.
	 */
	public static boolean more = true;
	private LinearLayout lin;

	private String user_name, user_pwd;
	private Dialog dialog;
	private PopupWindow popupWindow;
	/**
	 * Account history, newest first. Each map holds "username" and the locally encrypted
	 * "userpass". It is loaded from "userlist" in initView and written back by savaData.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Static so that findAccount can reach it; it is reassigned on every onCreateView.
	 */
	private static SharedPreferences sharedPreferences;
	// cer
	private int cer_type = StatusCode.CER_TYPE_LOGIN_NO;
	private String cer_msg = "";
	/**
	 * Holds identify_status from the latest login, where 1 means certified. The initial 2 is used
	 * until a login succeeds.
	 */
	private int has_cer = 2;
	private RelativeLayout top_view;
	private ImageView top_back, top_logo;
	private TextView top_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				Helper.getLayoutId(getActivity(), "itg_fragment_login"), null,
				false);
		sharedPreferences = getActivity().getSharedPreferences(
				"brabetia_sdk_info", Context.MODE_PRIVATE);
		lin = v.findViewById(Helper.getResId(getActivity(),
				"itg_login_manual_line"));
		// 横竖屏适配
		int width = 0;
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay(); // 为获取屏幕宽、高

		// A missing flag counts as landscape. The panel takes 48% of the display width in
		// landscape and 85% otherwise, so a 1920 px wide display gives 921 px and a 1080 px one
		// gives 918 px.
		if (!sharedPreferences.getBoolean("isLandscape", true)) {
			width = (int) (display.getWidth() * 0.85);// 获取屏幕的宽
		} else {
			width = (int) (display.getWidth() * 0.48);
		}
		ViewGroup.LayoutParams layoutParams = lin
				.getLayoutParams();
		layoutParams.width = width;
		lin.setLayoutParams(layoutParams);

		initView(v);
		return v;
	}

	private void initView(View v) {
		top_view = v.findViewById(Helper.getResId(
				getActivity(), "itg_top_view_login"));
		top_back = top_view.findViewById(Helper.getResId(
				getActivity(), "itg_top_back"));
		top_logo = top_view.findViewById(Helper.getResId(
				getActivity(), "itg_top_logo"));
		top_name = top_view.findViewById(Helper.getResId(
				getActivity(), "itg_top_name"));

		edit_name = v.findViewById(Helper.getResId(getActivity(),
				"itg_login_account"));
		edit_pwd = v.findViewById(Helper.getResId(getActivity(),
				"itg_login_pass"));// 密码
		login_btn = v.findViewById(Helper.getResId(getActivity(),
				"itg_login_login"));// 登录按钮
		toregist_btn = v.findViewById(Helper.getResId(getActivity(),
				"itg_login_regist"));// 注册
		to_find_txt = v.findViewById(Helper.getResId(getActivity(),
				"itg_login_findpass"));// 找回密码
		see_btn = v.findViewById(Helper.getResId(getActivity(),
				"itg_login_pass_see"));
		more_btn = v.findViewById(Helper.getResId(getActivity(),
				"itg_login_account_more"));

		to_find_txt.setClickable(true);
		to_find_txt.setOnClickListener(this);
		toregist_btn.setOnClickListener(this);
		see_btn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		top_back.setVisibility(View.GONE);
		// With the logo hidden, the top bar shows a text title in its place.
		if (BrabeTia.isHideLogo) {
			top_logo.setVisibility(View.GONE);
			top_name.setVisibility(View.VISIBLE);
			top_name.setText("帐号登录");
		}

		// 历史帐号记录
		String stringlist = sharedPreferences.getString("userlist", null);
		// Without stored history the list stays empty and the dropdown button is hidden.
		if (stringlist != null)
			list = Tool.String2AccountList(stringlist);
		if (list.size() == 0) {
			more_btn.setVisibility(View.INVISIBLE);
		}
		edit_name.setText(sharedPreferences.getString("name", ""));
		edit_name.setSelection(sharedPreferences.getString("name", "").length());
		// The stored password is in the locally encrypted form written by savaData, so it is
		// decrypted before it fills the field.
		edit_pwd.setText(AESHelper.decryptLocal(sharedPreferences.getString("password", ""), getActivity()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "itg_login_login")) {
			doLogin();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"itg_login_regist")) {
			((LoginActivity) getActivity()).setCurFragment(1);
		} else if (v.getId() == Helper.getResId(getActivity(),
				"itg_login_pass_see")) {
			doPwdSee();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"itg_login_account_more")) {
			doAccountMore();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"itg_login_findpass")) {
			((LoginActivity) getActivity()).setCurFragment(2);
		}
	}

	/**
	 * Flips the arrow icon and the static flag, then builds a fresh popup from the current list
	 * each time. The popup is dropped under the name field with offsets -20 and 1.
	 */
	private void doAccountMore() {
		if (more) {
			more_btn.setImageResource(Helper.getResDraw(getActivity(),
					"itg_more_pressed"));
			more = false;
		} else {
			more_btn.setImageResource(Helper.getResDraw(getActivity(),
					"itg_more_press"));
			more = true;
		}
		popupWindow = Helper.getAccountPopupWindow(getActivity(),
				sharedPreferences, edit_name, edit_pwd, more_btn, list);
		popupWindow.showAsDropDown(edit_name, -20, 1);
	}

	/**
	 * Switches the password field between plain and masked display, keeping the icon in step with
	 * the state.
	 */
	private void doPwdSee() {
		if (!see) {
			see_btn.setImageResource(Helper.getResDraw(getActivity(),
					"itg_pwd_see"));// 设置图标
			edit_pwd.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			see = true;
		} else {
			see_btn.setImageResource(Helper.getResDraw(getActivity(),
					"itg_pwd_nosee"));// 设置图标
			edit_pwd.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			see = false;
		}
	}

	/**
	 * The name is checked first, then the password. Only the first failure is toasted, and nothing
	 * is sent unless both checks pass.
	 */
	private void doLogin() {
		user_name = edit_name.getText().toString();
		user_pwd = edit_pwd.getText().toString();

		if (!LoginCheckVild.checkValid(user_name, StatusCode.CHECK_NAME)) {
			ToastTool.showToast(getActivity(), "用户名格式错误,正确格式:3-18位字母数字或下划线！", StatusCode.TOAST_SHOW_TIME);
		} else if (!LoginCheckVild.checkValid(user_pwd, StatusCode.CHECK_PASSWORD)) {
			ToastTool.showToast(getActivity(), "密码格式错误,正确格式：6-20位字母数字！", StatusCode.TOAST_SHOW_TIME);
		} else {
			doLoginTask();
		}
	}

	private void doLoginTask() {
		try {
			UserParams userParams = new UserParams();
			// Each device field prefers a stored value and computes a fresh one only as the
			// default.
			userParams.setChannel_ad_id(sharedPreferences.getInt(
					"channel_ad_id",
					Tool.getConfigId(getActivity(), "channelAdId")));
			userParams.setRandom_id(sharedPreferences.getString("random_id",
					ApkInfo.getRandomId(getActivity(), sharedPreferences)));
			userParams
					.setImei(sharedPreferences.getString("imei",
							ApkInfo.getImei(getActivity())));
			userParams.setMac(sharedPreferences.getString("mac",
					ApkInfo.getMac(getActivity())));
			userParams.setUsername(user_name);
			// The password is encrypted before the params are serialized, so the signature and the
			// request body come from the same JSON.
			userParams.setPassword(AESHelper.encrypt(user_pwd, getActivity(),
					sharedPreferences));
			userParams.setSdk_version("1.2.0");
			// The signature covers the exact JSON string that is posted, and it travels as the
			// sign query parameter.
			String sign = DesTool.getSign(getActivity(),
					GsonUtils.GsonString(userParams), sharedPreferences);
			HttpTool.getInstance().postJson(
					"https://login-service.example/v3/user/login?sign=" + sign,
					GsonUtils.GsonString(userParams), this);
		} catch (Exception e) {
			// Any exception here is only printed; this method shows the user nothing.
			e.printStackTrace();
		}
	}

	protected void getLoginDataSuccess(String data) {
		// 返回数据含token等，只记录状态码
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "登录back>>>>>>>>>>" + GsonUtils.getNoteGsonString(data, "errno"));
		// An errno of "1" means success; any other reply has its "msg" field toasted.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			UserBean bean = GsonUtils.GsonToBean(data, UserBean.class);
			// Saving must come before checkToCer, because savaData sets has_cer and, through
			// getCerType, cer_type.
			savaData(bean.data);
			dialog.cancel();
			checkToCer(bean.data);
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(),
					GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}

	public void savaData(UserBean.UserData data) {
		// Both the history entry and the "password" key hold this locally encrypted form, which
		// initView and findAccount decrypt.
		String saved_pwd = AESHelper.encryptLocal(user_pwd, getActivity());// 本地只保存加密后的密码
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", user_name);
		map.put("userpass", saved_pwd);
		// Drops any existing entry with the same username, so that logging in again moves the
		// account to the front instead of duplicating it.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> account = list.get(i);
				if (user_name.equals(account.get("username"))) {
					list.remove(i);
				}
			}
		}
		if (list.size() > 10) {
			for (int i = 10; i < list.size(); i++) {
				list.remove(i);
			}
		}
		// The newest login always goes to index 0.
		list.add(0, map);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", user_name);
		editor.putString("password", saved_pwd);
		editor.putInt("uid", data.userid);
		editor.putString("phone", data.phone);
		editor.putBoolean("hasCount", true);
		editor.putString("bind_qq", data.qq);
		editor.putString("token", data.token);
		editor.putInt("is_pay_user", data.is_pay_user);
		editor.putInt("login_tstamp", data.tstamp);
		editor.putString("login_sign", data.sign);

		// Editor changes stay invisible until commit, so this still reads the previous uid. If the
		// stored uid was 5 and the login returns 7, the red-dot counters and update times reset to
		// 0; the same user keeps them.
		if (sharedPreferences.getInt("uid", 0) != data.userid) {// 换帐号登录
			editor.putInt("isred_mes", 0);
			editor.putInt("isred_kf", 0);
			editor.putInt("isred_ac", 0);
			editor.putInt("isred", 0);
			editor.putInt("isred_peck", 0);
			editor.putString("recommend_update_time", "0");
			editor.putString("ac_update_time", "0");
			editor.putString("peck_update_time", "0");
			editor.putInt("message_update_time", 0);
			editor.putInt("service_update_time", 0);
		}

		String listString = Tool.AccountList2String(list);
		editor.putString("userlist", listString);
		// An identify_status of 1 stores is_cer_user as true; any other value stores false.
		has_cer = data.identify_status;
		if (has_cer == 1) {
			editor.putBoolean("is_cer_user", true);
		} else {
			editor.putBoolean("is_cer_user", false);
		}

		// commit writes synchronously, so the is_pay_user value read later in checkToBind or toCer
		// is the one just saved from this login.
		editor.commit();

		getCerType(data);

		BrabeTia.isLogin = true;
	}

	/**
	 * identify_ask 1 forces no certification, while 2 and 3 select common or forced certification
	 * only for uncertified users. For certified users, or for any other ask value, cer_type keeps
	 * its earlier value. For example, ask 3 with has_cer 2 gives CER_TYPE_LOGIN_FORCE.
	 */
	private void getCerType(UserBean.UserData data) {
		cer_msg = data.identify_msg;
		switch (data.identify_ask) {
		case 1:
			cer_type = StatusCode.CER_TYPE_LOGIN_NO;
			break;
		case 2:
			if (has_cer != 1)
				cer_type = StatusCode.CER_TYPE_LOGIN_COMMON;
			break;
		case 3:
			if (has_cer != 1)
				cer_type = StatusCode.CER_TYPE_LOGIN_FORCE;
			break;
		default:
			break;
		}
	}

	/**
	 * Any type other than no certification goes to the certificate screen before binding or game
	 * entry.
	 */
	public void checkToCer(UserBean.UserData data) {
		if (cer_type == StatusCode.CER_TYPE_LOGIN_NO) {
			checkToBind(data);
		} else {
			toCer(data);
		}
	}

	/**
	 * All branches start CertificateActivity with the type, the message and a User carrying sign,
	 * uid and tstamp, then finish this activity. When isF is 1, or the user is a paying user, and
	 * the phone is empty, cer_from marks the bind flow and bind_from is set to 1. Only the isF
	 * branch also clears isF.
	 */
	private void toCer(UserBean.UserData data) {
		User user = new User();
		user.setSign(data.sign);
		user.setUid(data.userid);
		user.setTstamp(data.tstamp);
		if (sharedPreferences.getInt("isF", 0) == 1 && data.phone.equals("")) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("isF", 0);
			editor.putInt("bind_from", 1);
			editor.commit();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("cer_type", cer_type);
			bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_TOBIND);
			bundle.putString("cer_msg", cer_msg);
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), CertificateActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		} else if (sharedPreferences.getInt("is_pay_user", 0) == 1
				&& data.phone.equals("")) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("bind_from", 1);
			editor.commit();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("cer_type", cer_type);
			bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_TOBIND);
			bundle.putString("cer_msg", cer_msg);
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), CertificateActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("cer_type", cer_type);
			bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_COMMON);
			bundle.putString("cer_msg", cer_msg);
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), CertificateActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * Without a registered listener the login is not delivered and a toast asks the player to
	 * restart. With one, the listener gets the user, the activity finishes and the float params
	 * are requested.
	 */
	private void toGame(UserBean.UserData data) {
		if (BrabeTia.userListener != null) {
			User user = new User();
			user.setSign(data.sign);
			user.setTstamp(data.tstamp);
			user.setUid(data.userid);
			BrabeTia.userListener.onLoginSuccess(user);
			getActivity().finish();

			InterTool.getInstance(getActivity()).getFloatParams(getActivity());
		} else {
			ToastTool.showToast(getActivity(), "程序发生未知错误，请退出游戏重新登录！", StatusCode.TOAST_SHOW_TIME);
		}
	}

	/**
	 * Uses the same conditions as toCer. When isF is 1, or the user is a paying user, and the
	 * phone is empty, bind_from is set to 1 and FloatActivity is shown with 2 before this activity
	 * finishes; the isF path also clears isF. Every other case goes to toGame.
	 */
	private void checkToBind(UserBean.UserData data) {
		if (sharedPreferences.getInt("isF", 0) == 1) {
			if (data.phone.equals("")) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("isF", 0);
				editor.putInt("bind_from", 1);
				editor.commit();
				FloatActivity.show(getActivity(), 2);
				getActivity().finish();
			} else {
				toGame(data);
			}
		} else if (sharedPreferences.getInt("is_pay_user", 0) == 1) {
			if (data.phone.equals("")) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("bind_from", 1);
				editor.commit();
				FloatActivity.show(getActivity(), 2);
				getActivity().finish();
			} else {
				toGame(data);
			}
		} else {
			toGame(data);
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		// The dialog created here is cancelled on both the success and the error path.
		dialog = Helper.loadingDialog(getActivity(), "正在登录...");
	}

	@Override
	public void onHttpSuccess(int requestCode, final String data) {
		getLoginDataSuccess(data);
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:" + msg, StatusCode.TOAST_SHOW_TIME);
	}

	/**
	 * Needs a created view, since it uses the static fields set in onCreateView and initView. It
	 * refills the form with the last saved name and the decrypted password.
	 */
	public static void findAccount() {
		edit_name.setText(sharedPreferences.getString("name", ""));
		edit_pwd.setText(AESHelper.decryptLocal(sharedPreferences.getString("password", ""), edit_pwd.getContext()));
	}
}
