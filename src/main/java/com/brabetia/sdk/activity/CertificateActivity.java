/*
 * Collects a player's name and ID-card number for identity verification, either after login or
 * before a payment, and decides where to go next from the server's answers. The Intent extra
 * "cer_from" picks the flow. Login flows open on a notice dialog. The pay flow hides the form and
 * chains two signed POST requests, an identity check and then a spending-limit check, before
 * opening PayActivity or reporting an exit. All three requests call back into this activity and
 * are told apart by request code; onHttpStart stores a loading dialog in a shared field that later
 * callbacks cancel.
 */
package com.brabetia.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.bean.BaseBean;
import com.brabetia.sdk.bean.CerPayBean;
import com.brabetia.sdk.bean.LimitPayBean;
import com.brabetia.sdk.bean.PaymentInfo;
import com.brabetia.sdk.bean.User;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.CerParams;
import com.brabetia.sdk.params.ComParams;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.GsonUtils;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.HttpTool;
import com.brabetia.sdk.tools.InterTool;
import com.brabetia.sdk.tools.LogUtils;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.ToastTool;
import com.brabetia.sdk.tools.Tool;

@SuppressLint("NewApi")
public class CertificateActivity extends Activity implements OnClickListener,TextWatcher,HttpCallBackListener{
	
	/**
	 * Request codes passed to postJson and handed back to the three HTTP callbacks, which route on
	 * them; any code other than 0 or 1 is handled as the limit check.
	 */
	private static final int REQUEST_CER = 0;  // 实名认证-请求响应码
	private static final int REQUEST_CHECK_CER = 1; // 支付前检测实名认证-请求响应码
	private static final int REQUEST_PAY_LIMIT = 2; // 支付前防沉迷检测-请求响应码
	
	private SharedPreferences sharedPreferences;
	/**
	 * Set in onHttpStart for each request and cancelled by every success and error path, so those
	 * paths rely on onHttpStart having run first for the same request.
	 */
	private Dialog dialog;
	
	private LinearLayout lin;
	private Button confirm_btn;
	private Button cancel_btn;
	private ImageView name_clear;
	private ImageView num_clear;
	private EditText edit_name;
	private EditText edit_num;
	
	/**
	 * One of the StatusCode CER_FROM_* values from the Intent; initView, doCerSuccess and doCancel
	 * all branch on it.
	 */
	private int from = 0; // 判断Activity来源
	private String cer_from; // 实名认证来源-登录/支付
	/**
	 * Login flows take this from the Intent, while the pay flow overwrites it in checkCerState and
	 * checkLimitState, so check() and closeFromPay react to the latest server answer.
	 */
	private int cer_type; // 实名认证-回调状态码
	private String cer_msg; // 实名认证提示信息
	
	private String name; // 实名认证姓名
	private String num; // 实名认证身份证号
	private User user; // 游戏账号信息
	private PaymentInfo payInfo; // 支付详情
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Helper.getLayoutId(this, "itg_activity_certification"));
		// This file supplies the token, the signing input for DesTool, the orientation flag and
		// the cached "is_cer_user" flag written after a successful verification.
		sharedPreferences = getSharedPreferences("brabetia_sdk_info", Context.MODE_PRIVATE);
		initView();
	}

	// 控件初始化
	@SuppressLint("NewApi")
	private void initView() {
		
		Tool.setScreenOrientation(this, sharedPreferences);
		
		lin = findViewById(Helper.getResId(this, "itg_cer_line"));
		WindowManager wm = this.getWindowManager();  
		Display display = wm.getDefaultDisplay(); 
		// The form width is 48% of the display width in landscape and 85% in portrait; e.g. a
		// 1080-pixel portrait display gives (int)(1080*0.85) = 918. A missing "isLandscape" key
		// counts as landscape here.
		int width = (int) (display.getWidth()*0.48);  
		if(!sharedPreferences.getBoolean("isLandscape", true)) {
			width = (int) (display.getWidth()*0.85);  
		}
	    ViewGroup.LayoutParams lp = lin.getLayoutParams();  
	    lp.width = width;  
		lin.setLayoutParams(lp);  
		confirm_btn = findViewById(Helper.getResId(this, "itg_cer_confirm"));
		cancel_btn = findViewById(Helper.getResId(this, "itg_cer_cancel"));
		name_clear = findViewById(Helper.getResId(this, "itg_cer_name_clear"));
		num_clear = findViewById(Helper.getResId(this, "itg_cer_num_clear"));
		edit_name = findViewById(Helper.getResId(this, "itg_cer_name"));
		edit_num = findViewById(Helper.getResId(this, "itg_cer_num"));
		
		confirm_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		num_clear.setOnClickListener(this);
		edit_name.addTextChangedListener(this);
		edit_num.addTextChangedListener(this);
		
		// 判断登录/支付不同实名认证
		from = getIntent().getExtras().getInt("cer_from"); // CER_FROM_LOGIN_COMMON:登录;CER_FROM_LOGIN_TOBIND:登录后绑定;CER_FROM_PAY:支付
		// 登录实名认证相关处理
		if(from == StatusCode.CER_FROM_LOGIN_COMMON || from == StatusCode.CER_FROM_LOGIN_TOBIND) {
			cer_from = "login";
			cer_type = getIntent().getExtras().getInt("cer_type");
			cer_msg = getIntent().getExtras().getString("cer_msg");
			user = (User) getIntent().getSerializableExtra("user");
			// In login flows the form becomes usable only after the notice's button calls check()
			// with a CER_TYPE_* tag.
			showNote(cer_msg,cer_type);
		}
		if(from == StatusCode.CER_FROM_PAY) {
			cer_from = "pay";
			payInfo = (PaymentInfo) getIntent().getSerializableExtra("payment_info");
			// The form stays hidden in the pay flow until a server answer asks for verification.
			lin.setVisibility(View.GONE);
			isCerUser();
		}
	}
		
	// 是否实名认证用户
	private void isCerUser() {
		// The cached flag lets players who already verified on this device skip the identity
		// request and go straight to the limit check.
		if(!sharedPreferences.getBoolean("is_cer_user", false)) {
			doPayCheckCerTask(); // 检测是否实名认证用户
		}else {
			doPayLimitCheckTask(); // 检测防沉迷
		}
	}
	
	// 检测防沉迷
	private void doPayLimitCheckTask() {
		ComParams param = new ComParams();
		param.setToken(sharedPreferences.getString("token", ""));
		// The signature is computed over the same JSON string that is posted as the body, so param
		// must not change between the two GsonString calls.
		String sign  = DesTool.getSign(this,GsonUtils.GsonString(param),sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_PAY_LIMIT, "https://apix.vendor.example/v3/pay/fcm/money?sign="+sign, GsonUtils.GsonString(param),this);
	}
	
	// 检测防沉迷成功
	protected void getPayLimitDataSuccess(String result) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "支付前防沉迷检测back>>>>>>>>>>"+result);
		// errno is read as a string, and only "1" counts as success; anything else takes the error
		// path, which still opens payment.
		if(GsonUtils.getNoteGsonString(result,"errno").equals("1")) {
			LimitPayBean bean = GsonUtils.GsonToBean(result, LimitPayBean.class);
			dialog.cancel();
			// The dialog is cancelled before checkLimitState, which may open a notice; e.g.
			// money_ask 3 sets PAY_LIMIT_FORCE, and pressing OK then calls toPayFail.
			checkLimitState(bean.data.money_ask, bean.data.money_msg);
		}else {
			loadErroCheckLimit(GsonUtils.getNoteGsonString(result, "msg"));
		}
	}

	// 检测是否是实名认证用户
	private void doPayCheckCerTask() {
		ComParams param = new ComParams();
		param.setToken(sharedPreferences.getString("token", ""));
		String sign  = DesTool.getSign(this, GsonUtils.GsonString(param), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_CHECK_CER,"https://apix.vendor.example/v3/pay/fcm/identify?sign="+sign, GsonUtils.GsonString(param), this);
	}
	
	// 检测是否是实名认证用户成功回调
	protected void getPayCheckCerDataSuccess(String result) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "支付前实名认证检测back>>>>>>>>>>"+result);
		// A non-"1" errno is handled like a network error and continues to the limit check.
		if(GsonUtils.getNoteGsonString(result,"errno").equals("1")) {
			dialog.cancel();
			CerPayBean bean = GsonUtils.GsonToBean(result, CerPayBean.class);
			checkCerState(bean.data.identify_ask, bean.data.identify_msg);
		}else {
			loadErroCheckCer(GsonUtils.getNoteGsonString(result, "msg"));
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * One watcher serves both fields, so both are rechecked on every change; each clear icon is
	 * shown only while its field has text, and INVISIBLE keeps its layout space.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(edit_name.getText().length() > 0 ) {
			name_clear.setVisibility(View.VISIBLE);
		}
		if(edit_name.getText().length() == 0) {
			name_clear.setVisibility(View.INVISIBLE);
		}
		if(edit_num.getText().length() > 0 ) {
			num_clear.setVisibility(View.VISIBLE);
		}
		if(edit_num.getText().length() == 0) {
			num_clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched against ids looked up by resource name at runtime through Helper.
		if(v.getId() == Helper.getResId(this, "itg_cer_confirm")) {
			doConfirm(); // 实名认证
		}else if(v.getId() == Helper.getResId(this, "itg_cer_cancel")) {
			doCancel();
		}else if(v.getId() == Helper.getResId(this, "itg_cer_name_clear")) {
			edit_name.setText("");
		}else if(v.getId() == Helper.getResId(this, "itg_cer_num_clear")) {
			edit_num.setText("");
		}
	}
	
	// 实名认证
	private void doConfirm() {
		// Only emptiness is checked here; any judgement of the ID number comes from the server's
		// answer.
		if(TextUtils.isEmpty(edit_name.getText().toString())||TextUtils.isEmpty(edit_num.getText().toString())) {
			ToastTool.showToast(this, "姓名或身份证号码不能为空！", StatusCode.TOAST_SHOW_TIME);
		}else {
			name = edit_name.getText().toString();
			num = edit_num.getText().toString();
			doCerTask(); // 申请实名认证验证
		}
	}

	// 实名认证调用
	private void doCerTask() {
		CerParams param = new CerParams();
		param.setToken(sharedPreferences.getString("token", ""));
		param.setTrue_name(name);
		param.setId_card(num);
		// Tells the server whether the request comes from "login" or "pay"; initView sets cer_from
		// only for the three known from values.
		param.setType(cer_from);
		String sign  = DesTool.getSign(this, GsonUtils.GsonString(param), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_CER,"https://apix.vendor.example/v3/user/setidcard?sign="+sign, GsonUtils.GsonString(param), this);
	}
	
	// 实名认证成功回调
	protected void getCerDataSuccess(String result) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "实名认证back>>>>>>>>>>"+result);
		// Unlike the checks, this parses errno as an int through BaseBean; on failure the server's
		// msg is shown and the form stays open for another try.
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(result, BaseBean.class);
		if (bean.errno == 1) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("is_cer_user", true);
			// commit writes synchronously, so the flag is stored before doCerSuccess may start the
			// next request.
			editor.commit();
			doCerSuccess();
		}else {
			ToastTool.showToast(this, bean.msg, StatusCode.TOAST_SHOW_TIME);
		}
	}
	
	// 实名认证提示信息
	public void showNote(String msg,final int tag) {
		final Dialog sDialog = new AlertDialog.Builder(this).create();
		sDialog.show();
		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		// Only in portrait is the width set, to three quarters of the display width, e.g. 1080
		// gives 810; here a missing key falls back to Tool.isLandscape.
		if(!sharedPreferences.getBoolean("isLandscape", Tool.isLandscape(this))) {
			sDialog.getWindow().setLayout((3*width)/4, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With back and outside touches disabled, the OK button is the only way out, so check(tag)
		// always runs.
		sDialog.setCancelable(false);
		sDialog.setCanceledOnTouchOutside(false);
		sDialog.setContentView(Helper.getLayoutId(this, "itg_cer_dialog_view"));
        Button ok = sDialog.findViewById(Helper.getResId(this, "itg_cer_note_ok"));
        TextView message = sDialog.findViewById(Helper.getResId(this, "itg_cer_note_mes"));
        message.setText(msg);
        ok.setText("确定");
        ok.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		sDialog.dismiss();
        		check(tag);
        	}
		});
	}

	// 实名认证成功相应跳转
	public void doCerSuccess() {
		// Login goes to the game callback, bind-login opens FloatActivity, and pay hides the form
		// and continues with the limit check.
		switch (from) {
			case StatusCode.CER_FROM_LOGIN_COMMON: toGameSuccess();break;
			case StatusCode.CER_FROM_LOGIN_TOBIND: toBind();break;
			case StatusCode.CER_FROM_PAY: 
							lin.setVisibility(View.GONE);
							doPayLimitCheckTask();
							break;
			default:break;
		}
	}
	
	// 支付前防沉迷检测失败回调
	public void loadErroCheckLimit(String result) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "loadErroCheckLimit>>>"+result);
		// A failed or unreachable limit check does not block payment; it still opens PayActivity.
		dialog.cancel();
		toPayActivity();
	}
	
	// 支付前实名认证检测失败回调
	public void loadErroCheckCer(String result) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "loadErroCheckCer>>>"+result);
		// A failed identity check moves on to the limit check rather than stopping payment.
		dialog.cancel();
		doPayLimitCheckTask();
	}

	// 支付前防沉迷检测状态
	public void checkLimitState(int state,String msg) {
		switch (state) {
		case 1: toPayActivity();break; // 跳转支付
		case 2:
			cer_type = StatusCode.PAY_LIMIT_COMMON; 
			showNote(msg,cer_type);
			break; // 提示后跳转支付
		case 3:
			cer_type = StatusCode.PAY_LIMIT_FORCE; 
			showNote(msg, cer_type);
			break; // 提示后取消支付
		default:toPayActivity();break; // 跳转支付(默认参数)
		}
	}
	
	// 支付前实名认证状态
	public void checkCerState(int state,String msg) {
		switch (state) {
		case 1: doPayLimitCheckTask();break; // 防沉迷检测
		case 2: 
			cer_type = StatusCode.CER_TYPE_PAY_COMMON; 
			showNote(msg, cer_type);
			break; // 实名认证(可跳过)
		case 3: 
			cer_type = StatusCode.CER_TYPE_PAY_FORCE; 
			showNote(msg, cer_type);
			break; // 实名认证(不可跳过)
		default:break;
		}
	}
	
	// 点击绑定成功的回调
	private void toBind() {
		// Opens FloatActivity with argument 2 and closes this screen.
		FloatActivity.show(this, 2); 
		finish();
	}
	
	// 点击成功的回调
	private void toGameSuccess() {
		// Without a registered listener the activity stays open and only shows a toast.
		if(BrabeTia.userListener != null) {
			BrabeTia.userListener.onLoginSuccess(user); // 登录成功回调
			finish();
			// finish() only schedules the close, so this call still runs with a live activity
			// context.
			InterTool.getInstance(this).getFloatParams(this); // 初始化悬浮球参数
		}else {
			ToastTool.showToast(this, "程序发生未知错误，请退出游戏重新登录！", StatusCode.TOAST_SHOW_TIME);
		}
	}
	
	// 点击登录失败的回调
	private void toGameFail() {
		if(BrabeTia.userListener != null) {
			// Login state is cleared before the failure is reported to the listener.
			BrabeTia.isLogin = false;
			ToastTool.showToast(this, "实名认证失败，无法登录游戏！", 5000);
			BrabeTia.userListener.onLoginFailed("实名认证失败，无法登录游戏!");
			finish();
		}else {
			ToastTool.showToast(this, "程序发生未知错误，请退出游戏重新登录！", StatusCode.TOAST_SHOW_TIME);
		}
	}
	
	// 防沉迷检测通过直接进入支付Activity
	public void toPayActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Forwards the PaymentInfo received in the Intent unchanged, so PayActivity gets the same
		// order.
		bundle.putSerializable("payment_info", payInfo);
		intent.putExtras(bundle);
		intent.setClass(this, PayActivity.class);
		startActivity(intent);
		finish();
	}
	
	// 支付未完成的回调
	public void toPayFail() {
		// Releases the pay lock and reports PAY_STATIC_EXIT with null data before closing.
		BrabeTia.isPayLock = false;
		BrabeTia.payListener.callback(StatusCode.PAY_STATIC_EXIT, null);
		finish();
	}
	
	/**
	 * Runs when the notice's OK is pressed: any CER_TYPE tag reveals the form, PAY_LIMIT_FORCE
	 * ends payment and PAY_LIMIT_COMMON proceeds to payment.
	 */
	protected void check(int tag) {
		switch (tag) {
		case StatusCode.CER_TYPE_LOGIN_FORCE:
		case StatusCode.CER_TYPE_LOGIN_COMMON:
		case StatusCode.CER_TYPE_PAY_COMMON:
		case StatusCode.CER_TYPE_PAY_FORCE:
			lin.setVisibility(View.VISIBLE);
			break;
		case StatusCode.PAY_LIMIT_FORCE:
			toPayFail();
			break;
		case StatusCode.PAY_LIMIT_COMMON:
			toPayActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled like the cancel button, so the flow ends through one of the
		// close paths.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			doCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void doCancel() {
		switch (from) {
			case StatusCode.CER_FROM_LOGIN_COMMON:closeFromLoginCommon();break;
			case StatusCode.CER_FROM_LOGIN_TOBIND:closeFromLoginToBind();break;
			case StatusCode.CER_FROM_PAY:closeFromPay();break;
			default:break;
		}
	}
	
	/**
	 * Forced verification ends payment with a toast, optional verification hides the form and
	 * continues to the limit check, and any other cer_type does nothing.
	 */
	private void closeFromPay() {
		switch (cer_type) {
		case StatusCode.CER_TYPE_PAY_FORCE:ToastTool.showToast(this, "实名认证失败，无法支付！", StatusCode.TOAST_SHOW_TIME);toPayFail();break;
		case StatusCode.CER_TYPE_PAY_COMMON:lin.setVisibility(View.INVISIBLE);doPayLimitCheckTask();break;
		default:break;
		} 
	}
	
	/**
	 * Skipping optional login verification still logs in, while skipping forced verification fails
	 * the login.
	 */
	private void closeFromLoginCommon() {
		switch (cer_type) {
		case StatusCode.CER_TYPE_LOGIN_COMMON:toGameSuccess();break;
		case StatusCode.CER_TYPE_LOGIN_FORCE:toGameFail();break;
		default:break;
		}
	}
	
	/**
	 * Works like closeFromLoginCommon, except that the optional case continues to FloatActivity
	 * instead of the login callback.
	 */
	private void closeFromLoginToBind() {
		switch (cer_type) {
		case StatusCode.CER_TYPE_LOGIN_COMMON:toBind();break;
		case StatusCode.CER_TYPE_LOGIN_FORCE:toGameFail();break;
		default:break;
		}
	}

	@Override
	public void onHttpStart(int requestCode) {
		// Submitting verification gets its own loading message; both checks share the other one.
		if(requestCode == REQUEST_CER) {
			dialog = Helper.loadingDialog(this, "正在申请认证....");
		}else {
			dialog = Helper.loadingDialog2("正在连接服务器....",this);
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String result) {
		if(requestCode == REQUEST_CER) {  // 请求实名认证
			getCerDataSuccess(result);
		}else if(requestCode == REQUEST_CHECK_CER) {  // 检测是否实名认证
			getPayCheckCerDataSuccess(result);
		}else {	 // 检测是否防沉迷
			getPayLimitDataSuccess(result);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// A network failure while submitting leaves the form open for a retry, while failures of
		// the two checks let the pay flow continue.
		if(requestCode == REQUEST_CER) {   // 请求实名认证
			dialog.cancel();
			ToastTool.showToast(this, "网络异常,请稍后再试！", StatusCode.TOAST_SHOW_TIME);
		}else if(requestCode == REQUEST_CHECK_CER) {  // 检测是否实名认证
			loadErroCheckCer("网络异常,请稍后再试！");
		}else {	 // 检测是否防沉迷
			loadErroCheckLimit("网络异常,请稍后再试！");
		}
	}
}
