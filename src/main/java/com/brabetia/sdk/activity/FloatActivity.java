/*
 * Hosts the floating menu's pages in one container and picks the first page from the "index"
 * intent extra. Each index is built once by createFragment and kept in the fragments array.
 * Switching pages hides the current one and then either adds the new page or shows the kept one,
 * so a page keeps its state while the Activity lives. Web pages take their addresses from URLs
 * saved in the shared preferences.
 */
package com.brabetia.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.brabetia.sdk.fragment.BindPhoneFragment;
import com.brabetia.sdk.fragment.ChangePassFragment;
import com.brabetia.sdk.fragment.LastMessageFragment;
import com.brabetia.sdk.fragment.MessageCenterFragment;
import com.brabetia.sdk.fragment.QQFragment;
import com.brabetia.sdk.fragment.ServiceCenterFragment;
import com.brabetia.sdk.fragment.UnbindFragment;
import com.brabetia.sdk.fragment.UserCenterFragment;
import com.brabetia.sdk.fragment.WebFragment;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.Tool;

/**
 * 悬浮菜单的页面：0 个人中心，1 修改密码，2 绑定手机，3 礼包，4 活动，5 推荐，6 客服中心，
 * 7 绑定QQ，8 消息中心（个人中心进入），9 解绑手机，10 消息中心（菜单进入），11 最新消息。
 * 已打开的页面隐藏后保留，再次切换时显示。
 */
public class FloatActivity extends FragmentActivity {

	/**
	 * One slot for each page index from 0 to 11; a slot is filled on first use and never cleared.
	 */
	private Fragment[] fragments = new Fragment[12];
	private Fragment current;
	private SharedPreferences sharedPreferences;

	public static void show(Context context, int index) {
		Intent intent = new Intent(context, FloatActivity.class);
		intent.putExtra("index", index);
		// Starting an Activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK. When
		// started from an Activity, the page joins that Activity's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "itg_activity_info"));
		sharedPreferences = getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
		Tool.setScreenOrientation(this, sharedPreferences);
		setCurFragment(getIntent().getIntExtra("index", 0));
	}

	public void setCurFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			transaction.hide(current);
		}
		// Example: indexes 3, then 4, then 3 add the gift page, hide it and add the activity page,
		// then hide that and show the same gift fragment again without reloading it.
		if (fragments[index] == null) {
			fragments[index] = createFragment(index);
			transaction.add(Helper.getResId(this, "itg_info_content"), fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		current = fragments[index];
		transaction.commit();
	}

	private Fragment createFragment(int index) {
		switch (index) {
		case 1:
			return new ChangePassFragment();
		case 2:
			return new BindPhoneFragment();
		case 3:
			// A missing URL key gives an empty string to WebFragment.
			return new WebFragment("礼包中心", sharedPreferences.getString("giftUrl", ""));
		case 4:
			return new WebFragment("活动中心", sharedPreferences.getString("activityUrl", ""));
		case 5:
			return new WebFragment("精品推荐", sharedPreferences.getString("tjUrl", ""));
		case 6:
			return new ServiceCenterFragment();
		case 7:
			return new QQFragment();
		case 8:
		case 10:
			return new MessageCenterFragment(index);
		case 9:
			return new UnbindFragment();
		case 11:
			return new LastMessageFragment();
		// Index 0 falls through to here and opens the user center.
		default:
			return new UserCenterFragment();
		}
	}
}
