/*
 * Runs a two-step phone binding screen. A tap on the get-code button validates the number and
 * posts a signed SMS request; a successful reply starts a one-second countdown that locks the
 * phone field and button. A submit tap validates phone and code and posts a signed bind request.
 * Both requests use this fragment as their HTTP listener, told apart by request code, and they
 * share the loading dialog and countdown state. The stored bind_from value decides where the
 * screen goes after success or back, and whether destroying it reports a login.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.bean.BaseBean;
import com.brabetia.sdk.bean.User;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.SetPhoneParams;
import com.brabetia.sdk.params.SmsParams;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.GsonUtils;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.HttpTool;
import com.brabetia.sdk.tools.InterTool;
import com.brabetia.sdk.tools.LogUtils;
import com.brabetia.sdk.tools.LoginCheckVild;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.ToastTool;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "ValidFragment", "WorldWriteableFiles", "WorldReadableFiles",
		"HandlerLeak" })
public class BindPhoneFragment extends Fragment implements OnClickListener,
		HttpCallBackListener {

	private ImageView back;
	private TextView title_name;
	private ImageView logo;
	private EditText edit_phone, edit_code;
	private Button submit, getCode;
	// Request codes are handed to HttpTool and come back in the callbacks; every code other than
	// REQUEST_BIND is handled as the SMS request.
	private static final int REQUEST_GETCODE = 0;
	private static final int REQUEST_BIND = 1;
	// Set in onHttpStart and cancelled on every result path, so those paths expect onHttpStart to
	// have run first; otherwise cancel() would hit a null dialog.
	private Dialog dialog;
	// A fresh Timer and TimerTask are made for each successful SMS reply, and each is cancelled
	// before a new countdown can begin.
	private Timer timer;
	private TimerTask task;
	// Seconds left before a new code may be requested; every cleanup path resets it to 60 so the
	// next countdown starts from the full value.
	private int count = 60;
	// Loaded in onCreateView from the private "brabetia_sdk_info" file; it supplies the token,
	// bind_from and the stored login fields used by onDestroy.
	public SharedPreferences sharedPreferences;

	// Created with the Looper of the thread that builds the fragment, so the ticks coming from the
	// Timer's background thread reach the views through here.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// For example, the first tick lowers count from 60 to 59 and the label shows 59. The
			// sixtieth tick reaches 0 and shows 0, then the branch below stops the countdown and
			// restores the button.
			case 1:
				edit_phone.setEnabled(false);
				getCode.setEnabled(false);
				String mes = "可重取(" + String.valueOf(count) + ")";
				getCode.setText(mes);
				// Cancelling both the timer and the task stops further ticks, and restoring count
				// to 60 lets the next SMS reply start a full countdown.
				if (count <= 0) {
					timer.cancel();
					task.cancel();
					count = 60;
					edit_phone.setEnabled(true);
					getCode.setEnabled(true);
					getCode.setText("获取验证码");
				}
				break;
			}
		}
	};
	
	// Stops the countdown and, when bind_from is 1, reports a login through BrabeTia.userListener
	// and requests float params. This happens on every destroy in that mode, whether the bind
	// succeeded or back was pressed.
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping queued tick messages keeps the handler from touching the views after the
		// fragment is gone.
		handler.removeCallbacksAndMessages(null);
		if (timer!=null) {
			timer.cancel();
		}
		if (task!=null) {
			task.cancel();
		}
		count = 60;
		//自动登陆绑定手机成功返回通知
		if (sharedPreferences.getInt("bind_from", 0)==1) {
			// The user is rebuilt from stored uid, login_sign and login_tstamp; missing keys give
			// 0 or an empty string.
			User user = new User();
			user.setSign(sharedPreferences.getString("login_sign", ""));
			user.setUid(sharedPreferences.getInt("uid", 0));
			user.setTstamp(sharedPreferences.getInt("login_tstamp", 0));
			BrabeTia.userListener.onLoginSuccess(user);
			InterTool.getInstance(getActivity()).getFloatParams(getActivity());
		}
		
	}

	// Inflates the layout and finds each view by a resource name resolved at runtime through
	// Helper. The back button, title and logo are looked up inside the title layout rather than
	// the root.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				Helper.getLayoutId(getActivity(), "itg_fragment_bind_phone"),
				null, false);
		sharedPreferences = getActivity().getSharedPreferences(
				"brabetia_sdk_info", Context.MODE_PRIVATE);
		LinearLayout title_layout = v
				.findViewById(Helper.getResId(getActivity(),
						"itg_layout_title_bindphone"));
		back = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_back_btn"));
		title_name = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_title_name"));
		logo = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_top_logo"));
		submit = v.findViewById(Helper.getResId(getActivity(),
				"itg_bindphone_submit"));
		getCode = v.findViewById(Helper.getResId(getActivity(),
				"itg_bindphone_getcode"));
		edit_code = v.findViewById(Helper.getResId(getActivity(),
				"itg_bindphone_code"));
		edit_phone = v.findViewById(Helper.getResId(getActivity(),
				"itg_bindphone_phone"));

		// INVISIBLE hides the logo but keeps its space, so the title bar layout does not shift.
		if (BrabeTia.isHideLogo) {
			logo.setVisibility(View.INVISIBLE);
		}
		title_name.setText("绑定手机");

		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		getCode.setOnClickListener(this);
		return v;
	}

	// Stops the countdown before leaving. With bind_from 0 it reopens FloatActivity with argument
	// 0 and then finishes; otherwise it only finishes, which leads onDestroy to report the login.
	private void onBackClick() {
		if (timer!=null) {
			timer.cancel();
		}
		if (task!=null) {
			task.cancel();
		}
		count = 60;
		if (sharedPreferences.getInt("bind_from", 0)==0) {
			//游戏内绑定手机
			FloatActivity.show(getActivity(), 0);
			getActivity().finish();
		}else {
			//自动登陆绑定手机
			getActivity().finish();
		}
	}

	// Checks the phone first and then the code, showing one toast for the first failure. Only when
	// both pass is the keyboard hidden and the bind request sent.
	private void onSubmitClick() {
		if (!LoginCheckVild.isMobileNO(edit_phone.getText().toString())) {
			ToastTool.showToast(getActivity(), "电话号码格式错误!",
					StatusCode.TOAST_SHOW_TIME);

		} else if (!LoginCheckVild.isCheckNO(edit_code.getText().toString())) {

			ToastTool.showToast(getActivity(), "验证码格式错误!",
					StatusCode.TOAST_SHOW_TIME);

		} else {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_code.getWindowToken(), 0);

			bindPhoneTask();

		}
	}

	// Sends the stored token, the phone, type 1 and the entered SMS code to the setphone endpoint
	// with this fragment as listener.
	private void bindPhoneTask() {
		SetPhoneParams params = new SetPhoneParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setPhone(edit_phone.getText().toString());
		params.setType(1);
		params.setSms_code(edit_code.getText().toString());
		// The sign is computed over a serialization of the same params object that is then sent as
		// the body, so params must not change between the two GsonString calls.
		String sign = DesTool.getSign(getActivity(),
				GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_BIND,
				"https://api.sdk-host.example/v3/user/setphone?sign=" + sign,
				GsonUtils.GsonString(params), this);
	}

	// The success and token-error helpers close the dialog themselves, so only the other-errno
	// branch cancels it here before showing the server's msg.
	protected void getBindDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "绑定手机>>>>>>>>>>" + data);
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		if (bean.errno == 1) {
			loadSuccess();
		} else if (bean.errno == 2) {
			loadTokenErro();
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(), bean.msg,
					StatusCode.TOAST_SHOW_TIME);

		}
	}

	// Only the phone is checked here, since no code exists yet at this step.
	private void onGetCodeClick() {
		if (LoginCheckVild.isMobileNO(edit_phone.getText().toString())) {

			getCodeTask();

		} else {
			ToastTool.showToast(getActivity(), "电话号码格式错误!",
					StatusCode.TOAST_SHOW_TIME);
		}

	}

	// Builds the same token, phone and type 1 as the bind request but without a code, signs its
	// JSON and posts it to the SMS endpoint.
	private void getCodeTask() {
		SmsParams params = new SmsParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setPhone(edit_phone.getText().toString());
		params.setType(1);
		String sign = DesTool.getSign(getActivity(),
				GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_GETCODE,
				"https://api.sdk-host.example/v3/user/sms?sign=" + sign,
				GsonUtils.GsonString(params), this);
	}

	protected void getCodeSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "验证码back>>>>>>>>>>" + data);
		// The dialog is closed first, so it goes away whatever errno comes back.
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		if (bean.errno == 1) {
			// A new Timer is made because a cancelled Timer cannot schedule again.
			timer = new Timer();
			startTask();
			// A delay of 0 with a period of 1000 ms makes the first tick fire at once, so the
			// label shows 59 right after the reply.
			timer.schedule(task, 0, 1000);
			ToastTool.showToast(getActivity(), "验证码已发送，请注意查收！",
					StatusCode.TOAST_SHOW_TIME);

		} else if (bean.errno == 2) {
			Helper.showTokenErro(getActivity());
		} else {
			ToastTool.showToast(getActivity(), bean.msg,
					StatusCode.TOAST_SHOW_TIME);
		}

	}

	// A new TimerTask is built for each countdown because a task can be scheduled only once. Its
	// run executes on the Timer thread, decrements count and posts message 1 to the handler.
	private void startTask() {
		task = new TimerTask() {

			@Override
			public void run() {
				count -= 1;
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
	}

	// Stops the countdown, resets count, closes the dialog and lets Helper show the token error
	// screen.
	public void loadTokenErro() {
		if (timer!=null) {
			timer.cancel();
		}
		if (task!=null) {
			task.cancel();
		}
		count = 60;
		dialog.cancel();
		Helper.showTokenErro(getActivity());

	}

	// Stores the bound phone with commit, which writes synchronously, then closes the dialog and
	// stops the countdown. Navigation follows bind_from: with 0 it toasts, reopens FloatActivity
	// and finishes; otherwise it finishes and toasts, and onDestroy then reports the login.
	public void loadSuccess() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("phone", edit_phone.getText().toString());
		editor.commit();
		dialog.cancel();
		if (timer!=null) {
			timer.cancel();
		}
		if (task!=null) {
			task.cancel();
		}
		count = 60;
		if (sharedPreferences.getInt("bind_from", 0)==0) {
			//游戏内绑定手机
			ToastTool.showToast(getActivity(), "绑定手机成功!",
					StatusCode.TOAST_SHOW_TIME);
			FloatActivity.show(getActivity(), 0);
			getActivity().finish();
		}else {
			//自动登陆绑定手机
			getActivity().finish();
			ToastTool.showToast(getActivity(), "绑定手机成功，进入游戏",
							StatusCode.TOAST_SHOW_TIME);
		}
		

	}

	// Compares the clicked id with ids resolved by name on every click; a view matching none of
	// the three is ignored.
	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(),
				"itg_common_back_btn")) {
			onBackClick();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"itg_bindphone_submit")) {
			onSubmitClick();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"itg_bindphone_getcode")) {
			onGetCodeClick();
		}
	}

	// Chooses the dialog text by request code, and this dialog is the one every result path later
	// cancels.
	@Override
	public void onHttpStart(int requestCode) {
		if (requestCode == REQUEST_BIND) {
			dialog = Helper.loadingDialog(getActivity(), "正在验证...");
		} else {
			dialog = Helper.loadingDialog(getActivity(), "正在获取验证码...");
		}

	}

	// Routes the raw reply by request code; anything other than REQUEST_BIND goes to the SMS
	// handler.
	@Override
	public void onHttpSuccess(int requestCode, String data) {
		if (requestCode == REQUEST_BIND) {
			getBindDataSuccess(data);
		} else {
			getCodeSuccess(data);
		}

	}

	// Both requests fail the same way: the dialog closes and msg is toasted, and no countdown is
	// started.
	@Override
	public void onHttpError(int requestCode, String msg) {
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求出错：" + msg,
				StatusCode.TOAST_SHOW_TIME);
	}

}
