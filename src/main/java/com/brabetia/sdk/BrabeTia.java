/*
 * Holds process-wide SDK flags and the game's listeners as static fields, plus a single instance
 * that draws a floating button with a pop-up menu over the first Context it was given.
 * showFloatView() inflates and attaches the view only on the first call; later calls just make it
 * visible. hideFloatView() keeps the view attached, while removeFloatView() detaches it so the
 * next show inflates it again. Red dots come from integer flags in the preferences file named by
 * StatusCode.DATA_KEY, where 1 means shown. Opening a menu entry clears its flag, redraws the dots
 * and opens FloatActivity at that entry's page index.
 */
package com.brabetia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.inter.CallBackListener;
import com.brabetia.sdk.inter.UserListener;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.StatusCode;

/**
 * SDK的全局状态、游戏的回调，以及显示在游戏界面上的悬浮球和它的菜单。
 */
public class BrabeTia implements View.OnClickListener {

	public static boolean isHideLogo = false;
	public static boolean hasInit = false;
	public static boolean isLogin = false;
	public static boolean isPayLock = false;

	public static CallBackListener inListener;
	public static CallBackListener payListener;
	public static CallBackListener exitListener;
	public static UserListener userListener;

	/**
	 * 与InterTool一样，保留第一次传入的Context（初始化时游戏的Activity），悬浮球显示在它上面。
	 */
	private static BrabeTia instance;

	private Context context;
	private SharedPreferences sharedPreferences;
	private View floatView;
	private View menu;

	private BrabeTia(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * Created lazily and never replaced, so a later call with another Context still returns the
	 * instance bound to the first one. The check is not synchronized.
	 */
	public static BrabeTia getInstance(Context context) {
		if (instance == null) {
			instance = new BrabeTia(context);
		}
		return instance;
	}

	/**
	 * 显示悬浮球（首次显示时加到游戏界面上），并刷新红点。
	 */
	public void showFloatView() {
		// Views can only be attached to an Activity's content. With any other Context the call
		// does nothing and floatView stays null.
		if (!(context instanceof Activity)) {
			return;
		}
		if (floatView == null) {
			Activity activity = (Activity) context;
			floatView = LayoutInflater.from(activity).inflate(Helper.getLayoutId(activity, "itg_widget_float_view"), null);
			menu = floatView.findViewById(Helper.getResId(activity, "itg_float_menu"));
			// Every clickable item, including the floating icon itself, goes to onClick, so these
			// ids must match the branches there.
			for (String id : new String[] { "itg_float_view_icon_imageView", "itg_float_account", "itg_float_gift",
					"itg_float_sp", "itg_float_message", "itg_float_tj", "itg_float_kf", "itg_float_close" }) {
				floatView.findViewById(Helper.getResId(activity, id)).setOnClickListener(this);
			}
			((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		}
		floatView.setVisibility(View.VISIBLE);
		refreshRedPoints();
	}

	public void hideFloatView() {
		if (floatView != null) {
			// The menu is collapsed as well, so the button reappears with its menu closed.
			menu.setVisibility(View.GONE);
			floatView.setVisibility(View.GONE);
		}
	}

	public void removeFloatView() {
		if (floatView != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
			// Cleared so that showFloatView() inflates and attaches a fresh view next time.
			floatView = null;
		}
	}

	/**
	 * The notify dot on the icon shows if any of the five flags is 1. The message flag has no dot
	 * of its own, so it is only read here and not passed to setPoint.
	 */
	private void refreshRedPoints() {
		boolean gift = setPoint("itg_float_gift_point", "isred_peck");
		boolean sp = setPoint("itg_float_sp_point", "isred_ac");
		boolean tj = setPoint("itg_float_tj_point", "isred");
		boolean kf = setPoint("itg_float_kf_point", "isred_kf");
		boolean mes = sharedPreferences.getInt("isred_mes", 0) == 1;
		floatView.findViewById(Helper.getResId(context, "itg_float_view_icon_notify"))
				.setVisibility(gift || sp || tj || kf || mes ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows or hides one menu dot from its preference flag and returns whether it is shown, so
	 * refreshRedPoints can combine the results. A missing key or any value other than 1 counts as
	 * off.
	 */
	private boolean setPoint(String id, String key) {
		boolean red = sharedPreferences.getInt(key, 0) == 1;
		floatView.findViewById(Helper.getResId(context, id)).setVisibility(red ? View.VISIBLE : View.GONE);
		return red;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The view id is compared with resolved resource ids in turn. The icon toggles the menu;
		// the entries map to FloatActivity indexes 0, 3, 4, 5, 6 and 10 or 11; close hides the
		// button.
		if (id == Helper.getResId(context, "itg_float_view_icon_imageView")) {
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == Helper.getResId(context, "itg_float_account")) {
			open(0, null);
		} else if (id == Helper.getResId(context, "itg_float_gift")) {
			open(3, "isred_peck");
		} else if (id == Helper.getResId(context, "itg_float_sp")) {
			open(4, "isred_ac");
		} else if (id == Helper.getResId(context, "itg_float_tj")) {
			open(5, "isred");
		} else if (id == Helper.getResId(context, "itg_float_kf")) {
			open(6, "isred_kf");
		} else if (id == Helper.getResId(context, "itg_float_message")) {
			// Index 11 is chosen while the message flag is 1, otherwise 10. open() clears the flag
			// after the index is picked, so the first click on a flagged entry opens 11 and the
			// next click opens 10.
			open(sharedPreferences.getInt("isred_mes", 0) == 1 ? 11 : 10, "isred_mes");
		} else if (id == Helper.getResId(context, "itg_float_close")) {
			hideFloatView();
		}
	}

	/**
	 * 打开菜单项对应的页面，清除它的红点。
	 */
	private void open(int index, String redKey) {
		if (redKey != null) {
			// The flag is cleared before refreshRedPoints() runs, so the dot disappears at once.
			// Index 0 passes null and leaves every flag as it is.
			sharedPreferences.edit().putInt(redKey, 0).commit();
		}
		menu.setVisibility(View.GONE);
		refreshRedPoints();
		FloatActivity.show(context, index);
	}
}
