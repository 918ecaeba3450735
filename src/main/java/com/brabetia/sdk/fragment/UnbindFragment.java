/*
 * Shows the masked phone number bound to the account and lets the user request an SMS code, then
 * submit that code to unbind the phone. Both server calls go through HttpTool with this fragment
 * as the listener, and the request code routes each callback to the right handler. onHttpStart
 * creates the loading dialog that the success and error paths later cancel, so a request's start
 * callback must come before its result. A successful code request starts a one-second Timer. Its
 * task counts down and posts to the handler, which drives the resend button on the handler's
 * thread. A successful unbind clears the stored phone, stops the countdown, reopens FloatActivity
 * on page 0 and finishes this activity.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.bean.BaseBean;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.SetPhoneParams;
import com.brabetia.sdk.params.SmsParams;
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

@SuppressLint("HandlerLeak")
public class UnbindFragment extends Fragment implements View.OnClickListener,HttpCallBackListener {

	private TextView title_name,num_txt;
	private ImageView back,logo;
	private Button submit,getCode;
	private EditText edit_code;
	private Timer timer;
	private TimerTask task;
	private Dialog dialog;
	public SharedPreferences sharedPreferences;
	/**
	 * Seconds left before the code can be requested again. It is decremented on the Timer thread
	 * and reset to 60 on every path that stops the countdown.
	 */
	private int count = 60;
	/**
	 * Each request code is passed to postJson and handed back in the listener callbacks, which is
	 * how onHttpStart, onHttpSuccess and onHttpError tell the two requests apart.
	 */
	private static final int REQUEST_GETCODE=0;//requestCode
	private static final int REQUEST_UNBIND=1;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment. Ticks from the Timer thread update the button there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getCode.setEnabled(false);
				// The label shows the value already decremented by the task. The first tick runs
				// at once, so the first label reads 59.
				String mes = "可重取("+String.valueOf(count)+")";
				getCode.setText(mes);
				//倒计时结束
				if(count<=0){
					timer.cancel();
					task.cancel();
					count = 60;
					getCode.setEnabled(true);
					getCode.setText("获取验证码");
				}				
				break;
				default:
					break;
			}
		}
	};	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Layouts and view ids are looked up by name through Helper at runtime, not through
		// generated R constants.
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "itg_fragment_unbind_phone"), null,false);
		sharedPreferences = getActivity().getSharedPreferences("brabetia_sdk_info", Context.MODE_PRIVATE);
		LinearLayout title_layout = v.findViewById(Helper.getResId(getActivity(), "itg_layout_title_unbind"));
		back = title_layout.findViewById(Helper.getResId(getActivity(), "itg_common_back_btn"));
		logo = title_layout.findViewById(Helper.getResId(getActivity(), "itg_common_top_logo"));
		title_name = title_layout.findViewById(Helper.getResId(getActivity(), "itg_common_title_name"));
		submit = v.findViewById(Helper.getResId(getActivity(), "itg_unbindphone_submit"));
		edit_code = v.findViewById(Helper.getResId(getActivity(), "itg_unbindphone_code"));
		num_txt = v.findViewById(Helper.getResId(getActivity(), "itg_unbindphone_num"));
		getCode = v.findViewById(Helper.getResId(getActivity(), "itg_unbindphone_getcode"));
		if(BrabeTia.isHideLogo)logo.setVisibility(View.INVISIBLE);		
    	back.setOnClickListener(this);
    	getCode.setOnClickListener(this);
    	submit.setOnClickListener(this);
		title_name.setText("解绑手机");
		// If no phone is stored, an empty string is passed to Tool.replaceString.
		num_txt.setText("已绑定手机："+Tool.replaceString(sharedPreferences.getString("phone", ""), 4));
		return v;
	}

	
	protected void onSubmitClick() {
		// The entered code must pass LoginCheckVild.isCheckNO before anything is sent. On failure
		// the user only sees a toast.
		if(!LoginCheckVild.isCheckNO(edit_code.getText().toString())){
			ToastTool.showToast(getActivity(), "验证码格式错误!", StatusCode.TOAST_SHOW_TIME);
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_code.getWindowToken(),0);
		doUnbindTask();//做解绑操作		
	}
	/**解绑操作**/
	private void doUnbindTask(){
		// The body holds the token, type 2, the stored phone and the entered code. The sign is
		// computed from the same JSON string that is posted, so the params must not change between
		// the two GsonString calls.
		SetPhoneParams params = new SetPhoneParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setType(2);
		params.setPhone(sharedPreferences.getString("phone", ""));
		params.setSms_code(edit_code.getText().toString());
		String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_UNBIND, "https://api.gamesdk.example/v3/user/setphone?sign=" + sign, GsonUtils.GsonString(params), this);
	}

	  /**
	   * errno 1 means success, and loadSuccess cancels the dialog. errno 2 shows the token error.
	   * Any other value shows the server's msg as a toast.
	   */
	  protected void getUnbindDataSuccess(String data) {
		  	LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "解绑手机back>>>>>>>>>>" + data);
		  	BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		  	if (bean.errno==1) {
		  		loadSuccess();
		    } else if(bean.errno == 2){
		    			dialog.cancel();
		    			Helper.showTokenErro(getActivity());
		    		}else{
		    				dialog.cancel();
		    				ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		    			}
			}

	
	  
	/**
	 * The countdown is stopped before leaving, so the Timer does not keep decrementing count and
	 * posting to a view that is gone.
	 */
	protected void onBackClick() {
		if(timer!=null)timer.cancel();
		if(task!=null)task.cancel();
		count=60;
		FloatActivity.show(getActivity(), 0);
		getActivity().finish();
	}

	/**
	 * The stored phone is set to an empty string, which UserCenterFragment reads as not bound.
	 * commit writes it synchronously before FloatActivity is reopened.
	 */
	public void loadSuccess(){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("phone", "");
		editor.commit();
		dialog.cancel();
		if(timer!=null)timer.cancel();
		if(task!=null)task.cancel();
		count=60;
		ToastTool.showToast(getActivity(), "手机解绑成功!", StatusCode.TOAST_SHOW_TIME);
		FloatActivity.show(getActivity(), 0);
		getActivity().finish();
	}
	
	/**
	 * This only builds the task. The caller must create the Timer and schedule the task, as
	 * getCodeDataSuccess does. Each run decrements count and sends message 1.
	 */
	private void startTask() {
		task=new TimerTask() {			
			@Override
			public void run() {
				count--;
				Message message = new Message();
				message.what=1;
				handler.sendMessage(message);
			}
		};
		
	}
	
	@Override
	public void onClick(View v) {
		// The three checks are separate ifs, each comparing against an id resolved by name.
		if(v.getId()==Helper.getResId(getActivity(), "itg_common_back_btn")){
			onBackClick();
		}
		if(v.getId()==Helper.getResId(getActivity(), "itg_unbindphone_getcode")){
			getCodeTask();
		}
		if(v.getId()==Helper.getResId(getActivity(), "itg_unbindphone_submit")){
			onSubmitClick();
		}

	}

  	/**获取验证码**/
  	private void getCodeTask() {
		// The code request sends only the token and type 3. The phone number is not part of the
		// body.
		SmsParams params = new SmsParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setType(3);
		String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_GETCODE, "https://api.gamesdk.example/v3/user/sms?sign=" + sign, GsonUtils.GsonString(params), this);
	}
  	/**
  	 * The dialog is cancelled first, so it closes whatever errno comes back.
  	 */
  	protected void getCodeDataSuccess(String data) {
  		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "验证码back>>>>>>>>>>" + data);
  		dialog.cancel();
  		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
  		if (bean.errno==1) {
  			timer = new Timer();
  			startTask();
  			// Zero delay and a 1000 ms period give one tick right away and then one per second.
  			timer.schedule(task, 0, 1000);
  			ToastTool.showToast(getActivity(), "验证码已发送，请注意查收！", StatusCode.TOAST_SHOW_TIME);
  			} else if(bean.errno == 2){
  				Helper.showTokenErro(getActivity());
  			}else{
  				ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
  			}

	}
  	
  	/**
  	 * Any request code other than REQUEST_UNBIND gets the code-request dialog text.
  	 */
  	@Override
  	public void onHttpStart(int requestCode) {
  		if (requestCode == REQUEST_UNBIND) {
  			dialog=Helper.loadingDialog(getActivity(), "正在验证...");
  		}else {
  			dialog=Helper.loadingDialog(getActivity(), "正在获取验证码...");
  		}
  	}
  	
  	@Override
  	public void onHttpSuccess(int requestCode, String data) {
  		if (requestCode == REQUEST_UNBIND) {
  			getUnbindDataSuccess(data);
  		}else {
  			getCodeDataSuccess(data);
  		}
  	}
  	
  	/**
  	 * Both requests share this path: the dialog is closed and the failure message is shown.
  	 */
  	@Override
  	public void onHttpError(int requestCode, String msg) {
  		dialog.cancel();
  		ToastTool.showToast(getActivity(), "请求失败："+msg, StatusCode.TOAST_SHOW_TIME);
  	}
  	  @Override
	public void onDestroy() {
		super.onDestroy();
		// Pending tick messages are dropped, so the handler does not update getCode after the
		// fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		if(timer!=null)timer.cancel();
		if(task!=null)task.cancel();
		count=60;		
	}

  	
}
