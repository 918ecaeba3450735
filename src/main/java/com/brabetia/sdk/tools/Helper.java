/*
 * Finds SDK views and layouts by name in the host package, builds dialogs from them, and holds the
 * shared account flows. logout tells the server and clears local login state. logoutToGame adds
 * the game's onLogout callback, and the token-expired and switch-account paths both go through it.
 * The dialogs read and write static fields on BrabeTia (isLogin, hasInit, userListener,
 * inListener, exitListener), so the listener a dialog calls must be set before that dialog is
 * shown.
 */
package com.brabetia.sdk.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.webkit.WebView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.fragment.LoginFragment;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.ComParams;

import java.util.HashMap;
import java.util.List;

/**
 * 资源查找（SDK以库的形式并入游戏，没有自己的R类，按名称查找）与公共对话框。
 */
public class Helper {

	/**
	 * getIdentifier returns 0 when no resource has that name; callers pass the result straight to
	 * findViewById, which then yields null.
	 */
	public static int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getResDraw(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static Dialog createDialog(Context context, String layout) {
		Dialog dialog = new Dialog(context);
		// The no-title feature must be requested before setContentView; Android rejects
		// requestWindowFeature once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getLayoutId(context, layout));
		return dialog;
	}

	private static Dialog showLoading(Context context, String layout, String textId, String msg) {
		Dialog dialog = createDialog(context, layout);
		((TextView) dialog.findViewById(getResId(context, textId))).setText(msg);
		// Back cannot dismiss the dialog, so the caller owns the returned dialog and must dismiss
		// it.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static Dialog loadingDialog(Context context, String msg) {
		return showLoading(context, "itg_progress_loading_view", "itg_loading_mes", msg);
	}

	public static Dialog loadingDialog2(String msg, Context context) {
		return showLoading(context, "itg_pay_loading_view", "itg_pay_loading_text", msg);
	}

	/**
	 * 注销：通知服务器，清除token和登录状态，移除悬浮球。不回调游戏。
	 */
	public static void logout(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
		ComParams params = new ComParams();
		params.setToken(sharedPreferences.getString("token", ""));
		String body = GsonUtils.GsonString(params);
		// The signature is computed over the same body string that is posted, so the body must not
		// change between these two steps. The final URL is SDK_EXSIT followed by the signature.
		HttpTool.getInstance().postJson(StaticVariable.SDK_EXSIT + DesTool.getSign(context, body, sharedPreferences), body, new HttpCallBackListener() {
			@Override
			public void onHttpStart(int requestCode) {
			}

			@Override
			public void onHttpSuccess(int requestCode, String result) {
				LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "注销back>>>>" + result);
			}

			@Override
			public void onHttpError(int requestCode, String msg) {
				LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "注销失败>>>>" + msg);
			}
		});
		// Local state is cleared at once without waiting for the server reply, so logout takes
		// effect even when the request fails; the callbacks above only log.
		sharedPreferences.edit().putString("token", "").commit();
		BrabeTia.isLogin = false;
		BrabeTia.getInstance(context).removeFloatView();
	}

	private static void logoutToGame(Context context) {
		logout(context);
		// When the game has registered no listener, only the local logout happens.
		if (BrabeTia.userListener != null) {
			BrabeTia.userListener.onLogout();
		}
	}

	/**
	 * 登录失效（SDK界面中）：提示，注销并通知游戏，关闭当前界面。
	 */
	public static void showTokenErro(Context context) {
		showTokenErro2(context);
		// Only an Activity can be finished; for any other context the user just gets the toast and
		// the logout.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * 登录失效（SDK界面之外，如上传角色信息）：提示，注销并通知游戏。
	 */
	public static void showTokenErro2(Context context) {
		ToastTool.showToast(context, "登录已失效，请重新登录！", StatusCode.TOAST_SHOW_TIME);
		logoutToGame(context);
	}

	/**
	 * 服务器要求的版本号高于本游戏的versionCode时需要更新。
	 */
	public static boolean checkUpdate(Context context, int update, int updateVersion) {
		int versionCode = 0;
		try {
			// If the lookup fails, versionCode stays 0, so any positive updateVersion counts as
			// newer.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogUtils.e(StatusCode.LOG_LEVEL_TOP, "checkUpdate>>>>" + e);
		}
		// Example: update 1, updateVersion 12, installed versionCode 10 gives true; update 0 gives
		// false whatever the versions.
		return update != 0 && updateVersion > versionCode;
	}

	/**
	 * 更新提示：update为1可稍后再说（继续完成初始化），为2强制更新。
	 */
	public static void update(final Context context, final int update, String notice, final String url) {
		final Dialog dialog = createDialog(context, "itg_view_update");
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(getResId(context, "itg_loading_omes"))).setText(notice);
		View later = dialog.findViewById(getResId(context, "itg_loading_odimiss"));
		// The confirm button opens the link but leaves the dialog showing, so with a forced update
		// the user cannot get past it.
		dialog.findViewById(getResId(context, "itg_loading_osure")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
				// or startActivity throws.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		if (update == 1) {
			later.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Choosing "later" completes initialization here: hasInit is set and success
					// goes to inListener, which SqSdk.initSDK assigns beforehand.
					BrabeTia.hasInit = true;
					BrabeTia.inListener.callback(StatusCode.INIT_SUCCESS, "初始化成功");
				}
			});
		} else {
			// Any value other than 1 hides "later", leaving only the update button.
			later.setVisibility(View.GONE);
		}
		dialog.show();
	}

	/**
	 * 用户协议
	 */
	public static void createServiceDialog(Context context, SharedPreferences sharedPreferences) {
		final Dialog dialog = createDialog(context, "itg_agreement_view");
		((TextView) dialog.findViewById(getResId(context, "itg_common_title_name2"))).setText("用户协议");
		dialog.findViewById(getResId(context, "itg_common_back_btn2")).setVisibility(View.GONE);
		dialog.findViewById(getResId(context, "itg_agreement_bar")).setVisibility(View.GONE);
		dialog.findViewById(getResId(context, "itg_common_title_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		WebView webview = dialog.findViewById(getResId(context, "itg_agreement_webview"));
		// MyWebClient keeps links clicked in the agreement inside this WebView.
		webview.setWebViewClient(new MyWebClient(0));
		// The agreement address comes from preferences; nothing is loaded from a real page until
		// it has been stored.
		webview.loadUrl(sharedPreferences.getString("agreement_url", ""));
		dialog.show();
	}

	/**
	 * 切换帐号：确定后注销，通知游戏并关闭当前界面。
	 */
	public static void createSwitchDialog(final Context context, SharedPreferences sharedPreferences) {
		final Dialog dialog = createDialog(context, "itg_switchaccount_dialog");
		dialog.findViewById(getResId(context, "itg_switch_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				logoutToGame(context);
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		dialog.findViewById(getResId(context, "itg_switch_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 历史帐号下拉框：选中一项即填入帐号和密码；关闭时还原"更多"按钮。
	 */
	public static PopupWindow getAccountPopupWindow(final Context context, SharedPreferences sharedPreferences,
			final EditText name, final EditText pwd, final ImageButton more, final List<HashMap<String, String>> list) {
		View view = View.inflate(context, getLayoutId(context, "itg_pop_login_more"), null);
		ListView listView = view.findViewById(getResId(context, "itg_account_listview"));
		listView.setAdapter(new SimpleAdapter(context, list, getLayoutId(context, "itg_login_pop_item"),
				new String[] { "username" }, new int[] { getResId(context, "itg_login_pop_name") }));
		// The popup takes the account field's width; before layout that width is 0, so
		// WRAP_CONTENT is used instead. The last argument makes the popup focusable.
		final PopupWindow popupWindow = new PopupWindow(view, name.getWidth() > 0 ? name.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set so that outside touches dismiss the popup on older Android versions,
		// where setOutsideTouchable has no effect without one.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				name.setText(list.get(position).get("username"));
				// Saved passwords are kept encoded, so they pass through AESHelper.decryptLocal
				// before filling the field.
				pwd.setText(AESHelper.decryptLocal(list.get(position).get("userpass"), context));
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs however the popup closes, whether by picking an item or touching outside,
				// so the "more" icon and LoginFragment.more are always reset.
				more.setImageResource(getResDraw(context, "itg_more_press"));
				LoginFragment.more = true;
			}
		});
		return popupWindow;
	}

	/**
	 * 打开与客服QQ的会话；未安装QQ时提示客服QQ号。
	 */
	public static void startQQ(Context context, String qq, SharedPreferences sharedPreferences) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
		// resolveActivity returns null when no installed app handles this scheme; then the
		// fallback dialog shows the number to add by hand.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
			return;
		}
		final Dialog dialog = createDialog(context, "itg_noqq_notice");
		((TextView) dialog.findViewById(getResId(context, "itg_noqq_mes"))).setText("您还未安装QQ，请添加客服QQ：" + qq);
		dialog.findViewById(getResId(context, "itg_noqq_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 退出对话框：继续游戏、退出游戏，以及礼包和推荐的入口。
	 */
	public static void showExitDialog(final Context context) {
		final Dialog dialog = createDialog(context, "itg_dialog_exit");
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// One shared listener tells the buttons apart by comparing view ids looked up by
				// name; the final else handles the recommend button. Every button first dismisses
				// the dialog.
				if (v.getId() == getResId(context, "itg_exit_continue")) {
					// exitListener must be non-null here; SqSdk.exit assigns it before the dialog
					// is reached.
					BrabeTia.exitListener.callback(StatusCode.CONTINUE_GAME, "继续游戏");
				} else if (v.getId() == getResId(context, "itg_exit_exit")) {
					BrabeTia.exitListener.callback(StatusCode.EXIT_GAME, "退出游戏");
				} else if (v.getId() == getResId(context, "itg_exit_gift")) {
					FloatActivity.show(context, 3);
				} else {
					FloatActivity.show(context, 5);
				}
			}
		};
		for (String id : new String[] { "itg_exit_continue", "itg_exit_exit", "itg_exit_gift", "itg_exit_recommand" }) {
			dialog.findViewById(getResId(context, id)).setOnClickListener(listener);
		}
		dialog.show();
	}
}
