/*
 * Runs the account registration screen inside the login activity: it sizes its panel to the
 * screen, validates the typed username and password, and posts either a quick-register request
 * (which only fills both fields with a server-made account) or a full register request. Both
 * requests return through the HttpCallBackListener methods, which route on the request code. A
 * successful registration saves the account to the shared "brabetia_sdk_info" preferences, then
 * either hands the user to BrabeTia.userListener or opens CertificateActivity, depending on the
 * verification level the server asked for.
 */
package com.brabetia.sdk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.CertificateActivity;
import com.brabetia.sdk.activity.LoginActivity;
import com.brabetia.sdk.bean.FastRegisterBean;
import com.brabetia.sdk.bean.User;
import com.brabetia.sdk.bean.UserBean;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.FastRegisterParams;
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

public class RegisterFragment extends Fragment implements View.OnClickListener, TextWatcher, HttpCallBackListener {

	private ImageView top_back, top_logo, name_clear, pass_clear;
	private TextView top_name, to_service_txt;
	private EditText edit_re_name, edit_re_pwd;
	private Button read_btn, regist_btn, regist_fast_btn;
	/**
	 * Starts true, so the agreement counts as accepted until the check button is first tapped.
	 */
	private boolean has_read = true;
	private RelativeLayout top_view;
	private LinearLayout lin;
	private String user_name, user_pwd, fast_name, fast_pass;
	private SharedPreferences sharedPreferences;
	/**
	 * Saved accounts, newest first; each map holds "username" and the locally encrypted
	 * "userpass". It is loaded from "userlist" in initView and written back in savaData.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private int cer_type = StatusCode.CER_TYPE_LOGIN_NO;//用户认证类型：CER_TYPE_LOGIN_NO 为无需认证，其他值跳转认证页面
	private String cer_msg = "";//认证提示信息
	/**
	 * Filled from identify_status in savaData before getCerType reads it; the default 2 is simply
	 * "not 1".
	 */
	private int has_cer = 2;//1 为已认证
	/**
	 * Created in onHttpStart and cancelled by every result handler, so those handlers rely on
	 * onHttpStart having run first for the same request.
	 */
	private Dialog dialog;
	/**
	 * Passed to postJson and handed back to onHttpSuccess, which uses it to tell the two requests
	 * apart.
	 */
	private static final int REQUEST_FAST_REGISTER = 0;
	private static final int REQUEST_REGISTER = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "itg_fragment_register"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("brabetia_sdk_info", Context.MODE_PRIVATE);
		lin = v.findViewById(Helper.getResId(getActivity(), "itg_register_line"));
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		int dis_width = 0;
		// A missing "isLandscape" flag counts as landscape (48% of the width); portrait takes 85%,
		// e.g. a 1080 px wide screen gives a 918 px panel.
		if (!sharedPreferences.getBoolean("isLandscape", true)) {
			dis_width = (int) (display.getWidth() * 0.85);
		} else {
			dis_width = (int) (display.getWidth() * 0.48);
		}
		ViewGroup.LayoutParams lp = lin.getLayoutParams();
		lp.width = dis_width;
		lin.setLayoutParams(lp);

		initView(v);
		return v;
	}

	private void initView(View v) {
		top_view = v.findViewById(Helper.getResId(getActivity(), "itg_top_view_register"));
		top_back = top_view.findViewById(Helper.getResId(getActivity(), "itg_top_back"));
		top_logo = top_view.findViewById(Helper.getResId(getActivity(), "itg_top_logo"));
		top_name = top_view.findViewById(Helper.getResId(getActivity(), "itg_top_name"));
		edit_re_name = v.findViewById(Helper.getResId(getActivity(), "itg_regist_account"));
		edit_re_pwd = v.findViewById(Helper.getResId(getActivity(), "itg_regist_pass"));
		regist_btn = v.findViewById(Helper.getResId(getActivity(), "itg_regist_confirm"));
		read_btn = v.findViewById(Helper.getResId(getActivity(), "itg_regist_agreement_check"));
		regist_fast_btn = v.findViewById(Helper.getResId(getActivity(), "itg_regist_fast"));
		to_service_txt = v.findViewById(Helper.getResId(getActivity(), "itg_regist_agreement_btn"));
		name_clear = v.findViewById(Helper.getResId(getActivity(), "itg_regist_account_clear"));
		pass_clear = v.findViewById(Helper.getResId(getActivity(), "itg_regist_pass_clear"));

		// When the logo is hidden, a text title takes its place in the top bar.
		if (BrabeTia.isHideLogo) {
			top_logo.setVisibility(View.GONE);
			top_name.setVisibility(View.VISIBLE);
            top_name.setText("注册帐号");
		}

		read_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		pass_clear.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		to_service_txt.setClickable(true);
		to_service_txt.setOnClickListener(this);
		regist_fast_btn.setOnClickListener(this);
		top_back.setOnClickListener(this);

		edit_re_name.addTextChangedListener(this);
		edit_re_pwd.addTextChangedListener(this);

        // Without a saved "userlist", the empty list created at the field stays in use.
        String stringlist = sharedPreferences.getString("userlist", null);
		if (null != stringlist) {
			list = Tool.String2AccountList(stringlist);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "itg_regist_agreement_check")) {
			doAgree(v);
		} else if (v.getId() == Helper.getResId(getActivity(), "itg_regist_account_clear")) {
			edit_re_name.setText("");
		} else if (v.getId() == Helper.getResId(getActivity(), "itg_regist_pass_clear")) {
			edit_re_pwd.setText("");
		} else if (v.getId() == Helper.getResId(getActivity(), "itg_regist_confirm")) {
			user_name = edit_re_name.getText().toString();
			user_pwd = edit_re_pwd.getText().toString();
			regist();
		} else if (v.getId() == Helper.getResId(getActivity(), "itg_regist_agreement_btn")) {
			Helper.createServiceDialog(getActivity(), sharedPreferences);
		} else if (v.getId() == Helper.getResId(getActivity(), "itg_regist_fast")) {
			doFastTask();
		} else if (v.getId() == Helper.getResId(getActivity(), "itg_top_back")) {
			// Clears both fields before switching the host back to its fragment 0; the cast
			// requires this fragment to be hosted by LoginActivity.
			edit_re_name.setText("");
			edit_re_pwd.setText("");

			((LoginActivity) getActivity()).setCurFragment(0);
		}
	}

	/**
	 * 一键注册
	 */
	private void doFastTask() {
		// The channel id falls back to the configured "channelAdId" only when none is stored in
		// preferences.
		FastRegisterParams frParams = new FastRegisterParams();
		frParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));

		// The sign is computed from the same serialized params that are sent as the body.
		String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(frParams), sharedPreferences);

		HttpTool.getInstance().postJson(REQUEST_FAST_REGISTER, "https://api.gamesdk.example/v3/user/quickreg?sign=" + sign, GsonUtils.GsonString(frParams), this);
	}

	/**
	 * 一键注册
	 */
	protected void getFastDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "一键注册back>>>>>>>>>>" + data);
		String errno = GsonUtils.getNoteGsonString(data, "errno");
		// Only errno "1" counts as success; any other value shows the server's "msg" instead.
		if (errno.equals("1")) {
			try {
				FastRegisterBean fastRegisterBean = GsonUtils.GsonToBean(data, FastRegisterBean.class);
				fast_name = fastRegisterBean.data.username;
				// The server's password comes back encrypted and is decrypted here; the fields are
				// only filled, and the user must still tap confirm to register.
				fast_pass = AESHelper.decrypt(fastRegisterBean.data.password, getActivity(), sharedPreferences);
				dialog.cancel();
				edit_re_name.setText(fast_name);
				edit_re_pwd.setText(fast_pass);
			} catch (Exception e) {
				// Covers both a body that does not parse into FastRegisterBean and a password that
				// fails to decrypt.
				dialog.cancel();
				ToastTool.showToast(getActivity(), "服务器数据错误2！", StatusCode.TOAST_SHOW_TIME);
			}
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(), GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}

	private void doAgree(View v) {
		// Toggles has_read and swaps the checkbox image; each branch returns, so a single tap
		// flips the state only once.
		if (!has_read) {
			has_read = true;
			v.setBackgroundResource(Helper.getResDraw(getActivity(), "itg_re_checked"));
			return;
		}

		if (has_read) {
			has_read = false;
			v.setBackgroundResource(Helper.getResDraw(getActivity(), "itg_re_check"));
			return;
		}
	}

	protected void regist() {
		// Checks run in order (name, password, agreement) and the first failure shows its toast
		// and stops, so no request is sent.
		if (!LoginCheckVild.checkValid(user_name, StatusCode.CHECK_NAME)) {
			ToastTool.showToast(getActivity(), "用户名格式错误,正确格式:3-18位字母数字或下划线！", StatusCode.TOAST_SHOW_TIME);
			return;
		}

		if (!LoginCheckVild.checkValid(user_pwd, StatusCode.CHECK_PASSWORD)) {
			ToastTool.showToast(getActivity(), "密码格式错误,正确格式：6-20位字母数字！", StatusCode.TOAST_SHOW_TIME);
			return;
		}

		if (!has_read) {
			ToastTool.showToast(getActivity(), "是否同意游戏协议？", StatusCode.TOAST_SHOW_TIME);
			return;
		}

		doRegisterTask();
	}

	/**
	 * 注册任务
	 */
	private void doRegisterTask() {
		try {
			UserParams userParams = new UserParams();
			// Each stored value wins over the ApkInfo fallback, but Java evaluates that fallback
			// argument before getString runs, so ApkInfo is called either way.
			userParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));
			userParams.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(getActivity(), sharedPreferences)));
			userParams.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(getActivity())));
			userParams.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(getActivity())));
			userParams.setUsername(user_name);
			// The password sent to the server uses AESHelper.encrypt, unlike the encryptLocal form
			// that savaData stores on the device.
			userParams.setPassword(AESHelper.encrypt(user_pwd, getActivity(), sharedPreferences));
			userParams.setSdk_version("1.2.0");
			String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(userParams), sharedPreferences);

			HttpTool.getInstance().postJson(REQUEST_REGISTER, "https://api.gamesdk.example/v3/user/register?sign=" + sign, GsonUtils.GsonString(userParams), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册结果处理
	 */
	protected void getRegisterDataSuccess(String data) {
		String errno = GsonUtils.getNoteGsonString(data, "errno");
		// savaData must run before CheckToCer, because it sets has_cer and cer_type, which decide
		// where the user goes next.
		if (errno.equals("1")) {
			UserBean userBean = GsonUtils.GsonToBean(data, UserBean.class);
			savaData(userBean.data);
			dialog.cancel();
			CheckToCer(userBean.data);
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(), GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}

	/**
	 * 保存用户数据
	 */
	public void savaData(UserBean.UserData userData) {
		// user_pwd still holds the value typed at confirm time, so the saved password matches the
		// one sent.
		String saved_pwd = AESHelper.encryptLocal(user_pwd, getActivity());// 本地只保存加密后的密码
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", user_name);
		map.put("userpass", saved_pwd);
		// The new account goes to the front; with ten saved accounts the list reaches 11 entries,
		// and the loop removes index 10 so ten remain.
		list.add(0, map);
		if (list.size() > 10) {
			for (int i = 10; i < list.size(); i++) {
				list.remove(i);
			}
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", user_name);
		editor.putString("password", saved_pwd);

		editor.putInt("uid", userData.userid);
		editor.putString("phone", userData.phone);
		editor.putBoolean("hasCount", true);
		editor.putBoolean("remember", true);
		editor.putString("token", userData.token);
		editor.putInt("isF", 1);

		editor.putString("bind_qq", userData.qq);
		editor.putInt("is_pay_user", userData.is_pay_user);

		editor.putInt("login_tstamp", userData.tstamp);
		editor.putString("login_sign", userData.sign);
		// Fresh logins start with all badge flags and last-update markers at zero.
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
		String userList = Tool.AccountList2String(list);
		editor.putString("userlist", userList);
		// Set here, before getCerType runs below, because getCerType skips verification when this
		// is 1.
		has_cer = userData.identify_status;
		if (has_cer == 1) {
			editor.putBoolean("is_cer_user", true);
		} else {
			editor.putBoolean("is_cer_user", false);
		}

		// commit writes synchronously, so the saved login is on disk before the activity is
		// finished.
		editor.commit();

		getCerType(userData);
		BrabeTia.isLogin = true;
		Tool.GetandSaveCurrentImage(getActivity());
	}

	private void getCerType(UserBean.UserData userData) {
		cer_msg = userData.identify_msg;
		// identify_ask 1 means no verification; 2 and 3 ask for common or forced verification only
		// when the user is not yet verified; any other value leaves cer_type unchanged.
		switch (userData.identify_ask) {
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

	public void CheckToCer(UserBean.UserData userData) {
		// Any cer_type other than CER_TYPE_LOGIN_NO sends the user to verification instead of into
		// the game.
		if (cer_type == StatusCode.CER_TYPE_LOGIN_NO) {
			toGame(userData);
		} else {
			toCer(userData);
		}
	}

	/**
	 * 跳转到认证页面
	 */
	private void toCer(UserBean.UserData userData) {
		User user = new User();
		user.setSign(userData.sign);
		user.setUid(userData.userid);
		user.setTstamp(userData.tstamp);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// CertificateActivity receives the verification level, where the request came from, the
		// server's message and the uid/sign/tstamp it needs to continue.
		bundle.putInt("cer_type", cer_type);
		bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_COMMON);
		bundle.putString("cer_msg", cer_msg);
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);

		intent.setClass(getActivity(), CertificateActivity.class);
		getActivity().startActivity(intent);
		// Finishing the activity closes the whole login flow, so the back key cannot return to
		// this form.
		getActivity().finish();
	}

	/**
	 * 登陆游戏，返回sign，uid，tstamp等参数
	 */
	public void toGame(UserBean.UserData userData) {
		// Without a registered listener the login result has nowhere to go, so the activity stays
		// open and only a toast is shown.
		if (null == BrabeTia.userListener) {
			ToastTool.showToast(getActivity(), "程序发生未知错误，请退出游戏重新登录！", StatusCode.TOAST_SHOW_TIME);
			return;
		}

		User user = new User();
		user.setSign(userData.sign);
		user.setTstamp(userData.tstamp);
		user.setUid(userData.userid);
		// The game is notified first, then the login activity closes, then the floating-window
		// parameters are requested.
		BrabeTia.userListener.onLoginSuccess(user);
		getActivity().finish();
		InterTool.getInstance(getActivity()).getFloatParams(getActivity());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shared by both fields, so each call rechecks both lengths and shows each clear button
		// only while its field has text.
		if (edit_re_name.getText().length() > 0) {
			name_clear.setVisibility(View.VISIBLE);
		}
		if (edit_re_name.getText().length() == 0) {
			name_clear.setVisibility(View.INVISIBLE);
		}

		if (edit_re_pwd.getText().length() > 0) {
			pass_clear.setVisibility(View.VISIBLE);
		}
		if (edit_re_pwd.getText().length() == 0) {
			pass_clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		// Assigns the dialog field that the success and error handlers later cancel.
		dialog = Helper.loadingDialog(getActivity(), "正在获取数据...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		// Any code other than REQUEST_FAST_REGISTER is treated as a full registration result.
		if (requestCode == REQUEST_FAST_REGISTER) {// 一键注册
			getFastDataSuccess(data);
		} else {
			getRegisterDataSuccess(data);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// Both request types share this path: the loading dialog closes and the failure text is
		// shown.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:" + msg, StatusCode.TOAST_SHOW_TIME);
	}
}
