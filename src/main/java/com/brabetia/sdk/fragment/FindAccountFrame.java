/*
 * Recovers an account without logging in, using a phone number, an SMS code and a new password.
 * Both requests, code and reset, report to the same HTTP callbacks and are told apart by
 * REQUEST_GETCODE and REQUEST_FIND. A successful code request starts a 60-second countdown. A
 * Timer thread decrements count and posts messages to handler, which updates the button on the
 * handler's thread. A successful reset stores the returned username and the locally encrypted new
 * password, then doBack resets the form and timer, returns LoginActivity to fragment 0 and calls
 * LoginFragment.findAccount.
 */
package com.brabetia.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.LoginActivity;
import com.brabetia.sdk.bean.BaseBean;
import com.brabetia.sdk.bean.ResetPwdBean;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.ResetPwdNoLoginParmas;
import com.brabetia.sdk.params.SmsNoLoginParams;
import com.brabetia.sdk.tools.AESHelper;
import com.brabetia.sdk.tools.ApkInfo;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.GsonUtils;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.HttpTool;
import com.brabetia.sdk.tools.LogUtils;
import com.brabetia.sdk.tools.LoginCheckVild;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.ToastTool;
import com.brabetia.sdk.tools.Tool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The handler is an anonymous inner class; onDestroy removes its pending messages.
 */
@SuppressLint("HandlerLeak")
public class FindAccountFrame extends Fragment implements View.OnClickListener,
		HttpCallBackListener {

	private EditText find_phone;
	private EditText find_code;
	private EditText find_pwd;
	private Button getCode_btn, find_confirm_btn;
	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	private RelativeLayout top_view;
	private ImageView top_back, top_logo;
	private TextView top_name, to_service;
	private LinearLayout lin;

	/**
	 * These codes are passed to postJson and compared in onHttpStart and onHttpSuccess to pick the
	 * dialog text and response handler.
	 */
	private static final int REQUEST_GETCODE = 0;
	private static final int REQUEST_FIND = 1;

	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left in the resend countdown; every stop path sets it back to 60.
	 */
	private int count = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(Helper.getLayoutId(getActivity(),
				"itg_fragment_findaccount"), null, false);

		sharedPreferences = getActivity().getSharedPreferences(
				"brabetia_sdk_info", Context.MODE_PRIVATE);

		lin = view.findViewById(Helper.getResId(getActivity(),
				"itg_findaccount_line"));

		int width = 0;

		// The key defaults to true, so the width is 48% unless portrait was stored. For example,
		// 1080 px portrait gives 918, and 1920 px landscape gives 921 after truncation.
		if (!sharedPreferences.getBoolean("isLandscape", true)) {

			width = (int) (Tool.getSreenWith(getActivity()) * 0.85);

		} else {

			width = (int) (Tool.getSreenWith(getActivity()) * 0.48);
		}

		// Only the width of the existing layout params is replaced; the height and other params
		// are kept.
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
		layoutParams.width = width;
		lin.setLayoutParams(layoutParams);

		initView(view);

		return view;
	}

	private void initView(View view) {

		top_view = view.findViewById(Helper.getResId(
				getActivity(), "itg_top_view_findpass"));
		top_back = top_view.findViewById(Helper.getResId(
				getActivity(), "itg_top_back"));
		top_logo = top_view.findViewById(Helper.getResId(
				getActivity(), "itg_top_logo"));
		top_name = top_view.findViewById(Helper.getResId(
				getActivity(), "itg_top_name"));

		find_phone = view.findViewById(Helper.getResId(
				getActivity(), "itg_findpass_mobile"));
		find_code = view.findViewById(Helper.getResId(getActivity(),
				"itg_findpass_code"));
		find_pwd = view.findViewById(Helper.getResId(getActivity(),
				"itg_findpass_newpass"));
		getCode_btn = view.findViewById(Helper.getResId(getActivity(),
				"itg_findpass_getcode"));
		find_confirm_btn = view.findViewById(Helper.getResId(
				getActivity(), "itg_findpass_confirm"));
		to_service = view.findViewById(Helper.getResId(getActivity(),
				"itg_to_ser"));

		// With the logo hidden, a text title takes its place and the logo's space collapses.
		if (BrabeTia.isHideLogo) {
			top_logo.setVisibility(View.GONE);
			top_name.setVisibility(View.VISIBLE);
			top_name.setText("找回帐号");
		}

		getCode_btn.setOnClickListener(this);
		find_confirm_btn.setOnClickListener(this);
		// The service TextView is made clickable explicitly so it receives clicks.
		to_service.setClickable(true);
		to_service.setOnClickListener(this);
		top_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "itg_findpass_getcode")) {

			doGetCode();

		} else if (v.getId() == Helper.getResId(getActivity(),
				"itg_findpass_confirm")) {

			doComfirmCheck();

		} else if (v.getId() == Helper.getResId(getActivity(), "itg_to_ser")) {
			// The stored "platform_qq" value, or "0" if absent, is passed on to Helper.startQQ.
			Helper.startQQ(getActivity(),
					sharedPreferences.getString("platform_qq", "0"),
					sharedPreferences);

		} else if (v.getId() == Helper
				.getResId(getActivity(), "itg_top_back")) {
			doBack();
		}
	}

	private void doGetCode() {
		// The phone format is checked before any request, so an invalid number never triggers a
		// code request.
		if (!LoginCheckVild.isMobileNO(find_phone.getText().toString())) {
			ToastTool.showToast(getActivity(),
					"手机号格式错误,正确格式:11位手机号！", StatusCode.TOAST_SHOW_TIME);
		} else {
			// 开始获取验证码流程
			getCodeTask();
		}
	}

	// 请求获得验证码
	private void getCodeTask() {

		SmsNoLoginParams params = new SmsNoLoginParams();

		// Java evaluates arguments first, so each fallback value (config ID, random ID, IMEI, MAC)
		// is computed even when the preference already exists.
		params.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id",
				Tool.getConfigId(getActivity(), "channelAdId")));
		params.setRandom_id(sharedPreferences.getString("random_id",
				ApkInfo.getRandomId(getActivity(), sharedPreferences)));
		params.setImei(sharedPreferences.getString("imei",
				ApkInfo.getImei(getActivity())));
		params.setMac(sharedPreferences.getString("mac",
				ApkInfo.getMac(getActivity())));
		params.setType(2);
		params.setPhone(find_phone.getText().toString());
		String sign = DesTool.getSign(getActivity(),
				GsonUtils.GsonString(params), sharedPreferences);

		HttpTool.getInstance().postJson(
				REQUEST_GETCODE,
				"https://api.gamesdk.example/v3/user/smsnologin?sign=" + sign,
				GsonUtils.GsonString(params), this);

	}

	/**
	 * 获取验证码成功
	 */
	protected void getCodeDataSuccess(String data) {
		// The dialog is closed before parsing, so it closes whatever errno comes back.
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);

		if (bean.errno == 1) {
			// A fresh Timer and TimerTask are built on each success because a cancelled Timer or
			// TimerTask cannot be scheduled again. startTask must run first because schedule reads
			// the task field.
			timer = new Timer();
			startTask();
			// A delay of 0 makes the first tick run at once, so the button shows 59 immediately
			// and reaches 0 about a minute later.
			timer.schedule(task, 0, 1000);

			ToastTool.showToast(getActivity(), "验证码已经发送至手机", StatusCode.TOAST_SHOW_TIME);
		} else {
			ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		}
	}

	/**
	 * Cancelling both the timer and the task, and resetting count, means a later code request
	 * starts again from 60.
	 */
	private void doBack() {
		find_phone.setEnabled(true);
		getCode_btn.setEnabled(true);
		getCode_btn.setText("获取验证码");
		find_pwd.setText("");
		find_phone.setText("");
		find_code.setText("");
		if (timer != null) {

			timer.cancel();

		}

		if (task != null) {

			task.cancel();

		}

		count = 60;

		((LoginActivity) getActivity()).setCurFragment(0);

		// The static LoginFragment.findAccount call runs after the activity has switched back to
		// fragment 0.
		LoginFragment.findAccount();
	}

	// 检查确定找回密码的信息
	private void doComfirmCheck() {
		// Checks run in order (phone, then code, then password), so only the first failing field
		// is reported.
		if (!LoginCheckVild.isMobileNO(find_phone.getText().toString())) {
			ToastTool.showToast(getActivity(), "手机号格式错误,正确格式:11位数字",
					StatusCode.TOAST_SHOW_TIME);
		} else if (!LoginCheckVild.isCheckNO(find_code.getText().toString())) {
			ToastTool.showToast(getActivity(), "验证码格式错误！", StatusCode.TOAST_SHOW_TIME);
		} else if (!LoginCheckVild.checkValid(find_pwd.getText().toString(), StatusCode.CHECK_PASSWORD)) {
			ToastTool.showToast(getActivity(), "密码格式错误！", StatusCode.TOAST_SHOW_TIME);
		} else {
			// 开始找回密码流程
			findTask();
		}
	}

	// 请求找回密码
	private void findTask() {
		// An exception during encryption or signing is only printed; no request is sent and no
		// dialog appears.
		try {
			ResetPwdNoLoginParmas params = new ResetPwdNoLoginParmas();

			params.setChannel_ad_id(sharedPreferences.getInt(
					"channel_ad_id",
					Tool.getConfigId(getActivity(), "channelAdId")));
			params.setRandom_id(sharedPreferences.getString("random_id",
					ApkInfo.getRandomId(getActivity(), sharedPreferences)));
			params.setImei(sharedPreferences.getString("imei",
					ApkInfo.getImei(getActivity())));
			params.setMac(sharedPreferences.getString("mac",
					ApkInfo.getMac(getActivity())));
			params.setPhone(find_phone.getText().toString());
			params.setSms_code(find_code.getText().toString());

			// Only the new password is encrypted; the phone and SMS code are sent as entered.
			params.setNew_password(AESHelper.encrypt(find_pwd.getText()
					.toString(), getActivity(), sharedPreferences));

			String sign = DesTool.getSign(getActivity(),
					GsonUtils.GsonString(params), sharedPreferences);

			HttpTool.getInstance().postJson(
					REQUEST_FIND,
					"https://api.gamesdk.example/v3/user/resetpassnologin?sign=" + sign,
					GsonUtils.GsonString(params), this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void getFindDataSuccess(String data) {

		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "确定找回密码back>>>>>>>>" + data);

		// errno is read as a string from the raw JSON first, and the response is mapped to
		// ResetPwdBean only when it equals "1".
		String errno = GsonUtils.getNoteGsonString(data, "errno");

		if (errno.equals("1")) {

			ResetPwdBean bean = GsonUtils.GsonToBean(data, ResetPwdBean.class);

			loadSuccess(bean.data);

		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(),
					GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}

	private void startTask() {
		// Runs on the Timer's thread and changes no views; it only decrements count and posts
		// message 1 to the handler.
		task = new TimerTask() {

			@Override
			public void run() {
				count--;
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
	}

	/**
	 * Built with no Looper argument, so it handles messages on the thread that created this
	 * fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each tick disables the phone field and button so the number cannot change
				// mid-countdown. When count reaches 0, the text briefly shows "(0)" and is then
				// replaced in the same call.
				getCode_btn.setEnabled(false);
				find_phone.setEnabled(false);
				String mes = "可重取(" + String.valueOf(count) + ")";
				getCode_btn.setText(mes);
				if (count <= 0) {
					timer.cancel();
					task.cancel();
					count = 60;
					getCode_btn.setEnabled(true);
					getCode_btn.setText("获取验证码");
					find_phone.setEnabled(true);
				}
				break;
			}
		}
	};

	/**
	 * data.username becomes the stored "name". The password is read from find_pwd, which still
	 * holds the text because doBack clears it only afterwards.
	 */
	public void loadSuccess(ResetPwdBean.ResetPwdData data) {

		SharedPreferences.Editor edit = sharedPreferences.edit();

		edit.putString("name", data.username);
		edit.putString("password", AESHelper.encryptLocal(find_pwd.getText().toString(), getActivity()));
		// Both flags are set so the recovered account counts as an existing, remembered account.
		edit.putBoolean("hasCount", true);
		edit.putBoolean("remember", true);

		edit.commit();
		dialog.cancel();
		ToastTool.showToast(getActivity(), "重置密码成功，请重新登录", StatusCode.TOAST_SHOW_TIME);

		// This must follow the commit and the find_pwd read, because doBack clears all input
		// fields.
		doBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Queued ticks are dropped and the timer stopped, so no message touches the views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
	}

	@Override
	public void onHttpStart(int requestCode) {

		// Any code other than REQUEST_FIND is treated as a code request.
		if (requestCode == REQUEST_FIND) {

			dialog = Helper.loadingDialog(getActivity(), "正在验证...");

		} else {

			dialog = Helper.loadingDialog(getActivity(), "正在获取验证码...");
		}

	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {

		if (requestCode == REQUEST_FIND) {

			getFindDataSuccess(data);

		} else {

			getCodeDataSuccess(data);

		}

	}

	@Override
	public void onHttpError(int requestCode, String msg) {

		// Either request's failure closes the shared dialog; a failed code request never starts
		// the countdown.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:" + msg, StatusCode.TOAST_SHOW_TIME);

	}
}
