/*
 * Builds the personal center: the stored account name, a switch-account button, and a four-entry
 * menu built from SharedPreferences. Each entry is a map with name, index and des keys. A tap
 * parses the entry's index, and jumpToPage maps it to a FloatActivity page. Some entries swap the
 * fragment in place with setCurFragment; the others restart FloatActivity with show and finish the
 * current activity. getBindStatus sets hasBind as a side effect while the list is built, and
 * jumpToPage reads that flag later.
 */
package com.brabetia.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.adapter.ListViewAdapter;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 */
@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class UserCenterFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private TextView title_name;
	private Button switch_btn;
	public SharedPreferences sharedPreferences;
	private MyListView listview;
	private ImageView back,logo;
	private ListViewAdapter adapter;
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	// Set only by getBindStatus while the menu is built. It decides which page the phone entry
	// opens.
	private boolean hasBind;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "itg_fragment_user_center"), null, false);
		sharedPreferences = getActivity().getSharedPreferences("brabetia_sdk_info", Context.MODE_PRIVATE);
		LinearLayout title_layout = v.findViewById(Helper.getResId(getActivity(), "itg_layout_title_ucent"));
		back = title_layout.findViewById(Helper.getResId(getActivity(), "itg_common_back_btn"));
		logo = title_layout.findViewById(Helper.getResId(getActivity(), "itg_common_top_logo"));
		title_name = title_layout.findViewById(Helper.getResId(getActivity(), "itg_common_title_name"));
		listview = v.findViewById(Helper.getResId(getActivity(), "itg_fra_account_list"));
    	switch_btn = v.findViewById(Helper.getResId(getActivity(), "itg_account_switch"));
		TextView account = v.findViewById(Helper.getResId(getActivity(), "itg_account_account"));
		title_name.setText("个人中心");
		if(BrabeTia.isHideLogo)logo.setVisibility(View.INVISIBLE);		    	
    	switch_btn.setOnClickListener(this);
    	back.setOnClickListener(this);
		account.setText(sharedPreferences.getString("name", ""));
    	
		// The list is filled before the adapter is created, because the adapter receives this same
		// list.
		getList();
    	adapter = new ListViewAdapter(getActivity(), list);
    	listview.setFocusable(false);
    	listview.setAdapter(adapter);
    	listview.setOnItemClickListener(this);
		return v;
	}

	// The index value stored in each map, not the row position, is what onItemClick parses to
	// choose a page.
	private void getList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", "我的消息");
		map.put("index", "0");
		map.put("des", getMesStatus());
		list.add(map);
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("name", "修改密码");
		map1.put("index", "1");
		map1.put("des", "去设置");
		list.add(map1);
		HashMap<String, String> map2 = new HashMap<String, String>();
		// This entry's title depends on whether a phone is stored.
		map2.put("name", getBindStatus());
		map2.put("index", "2");
		map2.put("des", "去设置");
		list.add(map2);
		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("name", "绑定QQ");
		map3.put("index", "3");
		map3.put("des", "去设置");
		list.add(map3);
	}

	// Any non-empty stored phone counts as bound. After UnbindFragment stores an empty string,
	// this returns the bind text and sets hasBind to false.
	private String getBindStatus() {
		String bindStatus = "绑定手机";
		if (!sharedPreferences.getString("phone", "").equals("")) {
			hasBind = true;
			bindStatus = "解绑手机";
		}else {
			hasBind = false;
		}
		return bindStatus;
	}
	private String getMesStatus() {
		String mesStatus = "";
		// Only an isred_mes value of 1 shows the new-message text. A missing key (default 0) or
		// any other value shows the plain view text.
		if (sharedPreferences.getInt("isred_mes", 0)==1) {
			mesStatus = "您有新消息";
		}else {
			mesStatus = "查看消息";
		}
		return mesStatus;
	}
	private void onBackToGameClick() {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==Helper.getResId(getActivity(), "itg_account_switch")){
			  Helper.createSwitchDialog(getActivity(),sharedPreferences);
	      }else if(v.getId()==Helper.getResId(getActivity(), "itg_common_back_btn")){
				onBackToGameClick();
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The row's map is fetched through getItemAtPosition and its index string is parsed with
		// Integer.parseInt.
		if (parent.getId()==Helper.getResId(getActivity(), "itg_fra_account_list")) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>) listview.getItemAtPosition(position);
			jumpToPage(Integer.parseInt(item.get("index")));
		}
	}
	// Index 0 clears the new-message flag with a synchronous commit before showing page 8. Indexes
	// 1 and 3 swap to pages 1 and 7 in place. The cast assumes the host activity is a
	// FloatActivity.
	private void jumpToPage(int index){
		switch (index) {
		case 0:
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putInt("isred_mes", 0);
			edit.commit();
			((FloatActivity)getActivity()).setCurFragment(8);
			break;
		case 1:
			((FloatActivity)getActivity()).setCurFragment(1);
			break;
		case 2:
			// A bound phone restarts FloatActivity on page 9. Otherwise bind_from is stored as 0
			// before page 2 is shown.
			if (hasBind) {
				FloatActivity.show(getActivity(), 9);
	      		getActivity().finish();
			} else {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("bind_from", 0);
				editor.commit();
				FloatActivity.show(getActivity(), 2);
	      		getActivity().finish();
			}
			break;
		case 3:
			((FloatActivity)getActivity()).setCurFragment(7);
			break;
		default:
			break;
		}
	}
}
