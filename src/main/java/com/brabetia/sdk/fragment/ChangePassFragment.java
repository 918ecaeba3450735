/*
 * Lets a logged-in user change their password. onCreateView loads the stored preferences and saved
 * account list, then wires the back and submit buttons. Submit checks the typed current password
 * against the locally stored encrypted one, checks the new password's format and that it differs,
 * then posts the token and both passwords, encrypted and signed, as JSON. The HTTP callbacks open
 * a loading dialog at start and close it on every outcome. On success the new password is
 * encrypted again for local storage, written to "password" and to the first "userlist" entry, and
 * the host activity goes back to fragment 0.
 */
package com.brabetia.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.bean.BaseBean;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.ResetPwdParams;
import com.brabetia.sdk.tools.AESHelper;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.GsonUtils;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.HttpTool;
import com.brabetia.sdk.tools.LoginCheckVild;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.ToastTool;
import com.brabetia.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"WorldWriteableFiles", "WorldReadableFiles"})
public class ChangePassFragment extends Fragment implements View.OnClickListener,
		HttpCallBackListener {

	private ImageView back, logo;
	private TextView title_name, notice_txt;
	private Button submit;
	private EditText m_oldpwd, m_newpwd;
	private String oldpwd, newpwd;
	public SharedPreferences sharedPreferences;
	private Dialog dialog;
	// Saved accounts as maps with "username" and "userpass" keys; it stays empty when no
	// "userlist" is stored, so loadSuccess still works on a first save.
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The notice is re-evaluated each time the fragment is shown again, because the stored
		// "phone" value can change while it is hidden.
		if (!hidden) {
			checkHideView();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and every view ID are resolved by name at runtime through Helper instead of R
		// constants.
		View view = inflater.inflate(Helper.getLayoutId(getActivity(),
				"itg_fragment_change_pass"), null, false);

		sharedPreferences = getActivity().getSharedPreferences(
				"brabetia_sdk_info", Context.MODE_PRIVATE);

		// A null default separates "never saved" from stored data, so Tool.String2AccountList only
		// runs on a real stored string.
		String stringlist = sharedPreferences.getString("userlist", null);

		if (stringlist != null) {
			list = Tool.String2AccountList(stringlist);
		}

		LinearLayout title_layout = view.findViewById(Helper
				.getResId(getActivity(), "itg_layout_title_changepass"));
		back = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_back_btn"));
		logo = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_top_logo"));
		title_name = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_title_name"));

		submit = view.findViewById(Helper.getResId(getActivity(),
				"itg_changepass_submit"));
		m_oldpwd = view.findViewById(Helper.getResId(getActivity(),
				"itg_changepass_curpass"));
		m_newpwd = view.findViewById(Helper.getResId(getActivity(),
				"itg_changepass_newpass"));

		notice_txt = view.findViewById(Helper.getResId(
				getActivity(), "itg_changepass_notice"));

		// INVISIBLE rather than GONE keeps the logo's space, so the title bar layout does not
		// shift.
		if (BrabeTia.isHideLogo) {
			logo.setVisibility(View.INVISIBLE);
		}

		title_name.setText("修改密码");

		back.setOnClickListener(this);
		submit.setOnClickListener(this);

		checkHideView();

		return view;
	}

	private void checkHideView() {
		// The notice shows whenever no phone is stored; a missing key reads as "" and counts as no
		// phone.
		if (sharedPreferences.getString("phone", "").equals("")) {
			notice_txt.setVisibility(View.VISIBLE);
		} else {
			notice_txt.setVisibility(View.GONE);
		}
	}

	private void onBackClick() {
		// Both fields are cleared so typed passwords do not remain when this fragment is shown
		// again.
		m_oldpwd.setText("");
		m_newpwd.setText("");
		((FloatActivity) getActivity()).setCurFragment(0);
	}

	private void onSubmitClick() {

		oldpwd = m_oldpwd.getText().toString();
		newpwd = m_newpwd.getText().toString();

		// No request is sent unless the typed text matches the decrypted local copy, so a wrong
		// current password never reaches the server.
		if (!oldpwd.equals(AESHelper.decryptLocal(sharedPreferences.getString("password", ""), getActivity()))) {
			ToastTool.showToast(getActivity(), "当前密码错误！", StatusCode.TOAST_SHOW_TIME);
		} else if (!LoginCheckVild.checkValid(newpwd, StatusCode.CHECK_PASSWORD)) {
			ToastTool.showToast(getActivity(), "新密码格式错误,正确格式：6-20位字母数字！",
					StatusCode.TOAST_SHOW_TIME);
		} else if (oldpwd.equals(newpwd)) {
			ToastTool.showToast(getActivity(), "新旧密码不能相同！", StatusCode.TOAST_SHOW_TIME);
		} else {
			// The keyboard is hidden from the new-password field just before the request starts.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_newpwd.getWindowToken(), 0);
			doModifyTask();
		}
	}

	private void doModifyTask() {
		// Any exception from encryption or signing is only printed; no request is sent, so no
		// dialog or toast appears.
		try {
			ResetPwdParams params = new ResetPwdParams();

			params.setToken(sharedPreferences.getString("token", ""));
			params.setOld_password(AESHelper.encrypt(oldpwd, getActivity(),
					sharedPreferences));
			params.setNew_password(AESHelper.encrypt(newpwd, getActivity(),
					sharedPreferences));

			// The sign is computed over the JSON of params and sent in the query string, while the
			// body is serialized again from the same unchanged object.
			String sign = DesTool.getSign(getActivity(),
					GsonUtils.GsonString(params), sharedPreferences);

			HttpTool.getInstance().postJson(
					"https://api.gamesdk.example/v3/user/resetpass?sign=" + sign,
					GsonUtils.GsonString(params), this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void getModifyDataSuccess(String data) {

		// errno 1 means success, 2 goes to Helper.showTokenErro, and anything else shows the
		// server's msg. The dialog is closed in every branch; on success loadSuccess closes it.
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);

		if (bean.errno == 1) {
			loadSuccess();
		} else if (bean.errno == 2) {
			dialog.cancel();
			Helper.showTokenErro(getActivity());
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		}

	}

	public void loadSuccess() {

		String saved_pwd = AESHelper.encryptLocal(newpwd, getActivity());// 本地只保存加密后的密码
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", sharedPreferences.getString("name", ""));
		map.put("userpass", saved_pwd);

		// Index 0 is treated as the current account and replaced. For example, [A, B] becomes [A',
		// B], and an empty list becomes [A'].
		if (list.size() > 0) {
			list.remove(0);
		}
		list.add(0, map);

		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("password", saved_pwd);
		String listString = Tool.AccountList2String(list);
		edit.putString("userlist", listString);
		// commit writes synchronously, so the stored password and list are updated before the
		// dialog closes and the fragment switches.
		edit.commit();

		dialog.cancel();
		showToast();

		// Reuses the back path to clear both fields and return the activity to fragment 0.
		onBackClick();
	}

	private void showToast() {
		View view = LayoutInflater.from(getActivity()).inflate(
				Helper.getLayoutId(getActivity(), "itg_toast_modify"), null);
		Toast toast = new Toast(getActivity());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View view) {
		// The clicked view is identified by comparing its ID with IDs looked up by resource name
		// on each click.
		if (view.getId() == Helper.getResId(getActivity(),
				"itg_common_back_btn")) {
			onBackClick();
		} else if (view.getId() == Helper.getResId(getActivity(),
				"itg_changepass_submit")) {
			onSubmitClick();
		}
	}

	@Override
	public void onHttpStart(int requestCode) {

		// The dialog is kept in a field so the success and error callbacks can cancel it later.
		dialog = Helper.loadingDialog(getActivity(), "正在提交请求...");

	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		getModifyDataSuccess(data);

	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		dialog.cancel();

		ToastTool.showToast(getActivity(), "请求出错：" + msg, StatusCode.TOAST_SHOW_TIME);

	}
}
