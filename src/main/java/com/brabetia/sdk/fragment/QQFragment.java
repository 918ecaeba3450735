/*
 * Lets the user bind a QQ number to the account. The bound number is cached under "bind_qq" in the
 * "brabetia_sdk_info" preferences, and checkIsBind builds the screen from it: a stored number
 * locks the field and shows the number in red, and no number leaves the field editable. The submit
 * button's label also holds the screen's state: "立即绑定" validates and posts the number, and any
 * other label clears the field for a new entry. The HttpTool callbacks open a loading dialog on
 * start and cancel it on success or error.
 */
package com.brabetia.sdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.bean.BaseBean;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.BindQQParams;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.GsonUtils;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.HttpTool;
import com.brabetia.sdk.tools.LoginCheckVild;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.ToastTool;

public class QQFragment extends Fragment implements View.OnClickListener, HttpCallBackListener {
	private TextView title_name;

	private ImageView back;
	private ImageView logo;
	private TextView hasbang;
	private EditText edit_qq;
	private Button submit;
	public SharedPreferences sharedPreferences;
	/**
	 * Assigned only in onHttpStart; both the success and the error paths cancel it, so they rely
	 * on onHttpStart having run first.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "itg_fragment_bindqq"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("brabetia_sdk_info", Activity.MODE_PRIVATE);
		LinearLayout title = v.findViewById(Helper.getResId(getActivity(), "itg_layout_title_bindqq"));
		back = title.findViewById(Helper.getResId(getActivity(), "itg_common_back_btn"));
		title_name = title.findViewById(Helper.getResId(getActivity(), "itg_common_title_name"));
		logo = title.findViewById(Helper.getResId(getActivity(), "itg_common_top_logo"));
		hasbang = v.findViewById(Helper.getResId(getActivity(), "itg_hasbang_qq_view"));
		submit = v.findViewById(Helper.getResId(getActivity(), "itg_bindqq_submit"));
		edit_qq = v.findViewById(Helper.getResId(getActivity(), "itg_bindqq_edit"));
		// INVISIBLE hides the logo but keeps its space in the title layout.
		if (BrabeTia.isHideLogo) {
			logo.setVisibility(View.INVISIBLE);
		}
		title_name.setText("绑定QQ");
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		checkIsBind();
		return v;
	}

	protected void onSubmitClick() {
		// An invalid number gets a toast and sends no request.
		if (LoginCheckVild.isQQ(edit_qq.getText().toString())) {
			doTask();
		} else {
			ToastTool.showToast(getActivity(), "qq号码格式错误", StatusCode.TOAST_SHOW_TIME);
		}

	}

	private void doTask() {
		BindQQParams params = new BindQQParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setQq(edit_qq.getText().toString());
		// The sign covers the same JSON string that is sent as the body, and it is added to the
		// URL without Tool.doEncode.
		String sign = DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson("https://api.vendor.example/v3/user/setinfo?sign=" + sign, GsonUtils.GsonString(params),this);
	}

	protected void getDataSuccess(String response) {
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(response, BaseBean.class);
		// errno 1 is success, 2 goes to the token error handler, and any other value shows the
		// server's msg.
		if (bean.errno == 1) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("bind_qq", edit_qq.getText().toString());
			// commit writes before it returns, and the next lines read bind_qq back to build the
			// label.
			edit.commit();
			edit_qq.setEnabled(false);
			hasbang.setVisibility(View.VISIBLE);
			// The stored number is put straight into the HTML markup that Html.fromHtml renders.
			String mes = "<font color=#333333> 您已绑定QQ号:</font>";
			mes += "<font color=#ff0000>" + sharedPreferences.getString("bind_qq", "") + "</font>";
			hasbang.setText(Html.fromHtml(mes));
			submit.setText("更换QQ");
			ToastTool.showToast(getActivity(), "QQ绑定成功！", StatusCode.TOAST_SHOW_TIME);
		} else if (bean.errno == 2) {
			Helper.showTokenErro(getActivity());
		} else {
			ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		}

	}

	protected void onBackClick() {
		// Resets a field left half edited after "更换QQ" to the stored binding before switching to
		// fragment 0.
		checkIsBind();
		((FloatActivity) getActivity()).setCurFragment(0);

	}

	private void checkIsBind() {
		// An empty stored value means no QQ is bound.
		if (!sharedPreferences.getString("bind_qq", "").equals("")) {
			submit.setText("更换QQ");
			edit_qq.setEnabled(false);
			hasbang.setVisibility(View.VISIBLE);
			String mes = "<font color=#333333> 您已绑定QQ号:</font>";
			mes += "<font color=#ff0000>" + sharedPreferences.getString("bind_qq", "") + "</font>";
			hasbang.setText(Html.fromHtml(mes));
			edit_qq.setText(sharedPreferences.getString("bind_qq", ""));
		} else {
			hasbang.setVisibility(View.GONE);
			submit.setText("立即绑定");
			edit_qq.setEnabled(true);
			edit_qq.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "itg_common_back_btn")) {
			onBackClick();
		}
		if (v.getId() == Helper.getResId(getActivity(), "itg_bindqq_submit")) {
			// Any other label unlocks and clears the field without a server call; the stored
			// bind_qq stays until a new submit succeeds.
			if (submit.getText().toString().equals("立即绑定")) {
				onSubmitClick();
			} else {
				submit.setText("立即绑定");
				edit_qq.setEnabled(true);
				edit_qq.setText("");
			}

		}

	}

	@Override
	public void onHttpStart(int requestCode) {
		dialog=Helper.loadingDialog(getActivity(), "正在提交数据...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String jsonString) {
		getDataSuccess(jsonString);
	}

	@Override
	public void onHttpError(int requestCode, String error) {
		// The error text from HttpTool is shown after the "请求失败:" prefix.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:"+error, StatusCode.TOAST_SHOW_TIME);
	}

}
