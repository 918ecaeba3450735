package com.brabetia.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetia.sdk.BrabeTia;
import com.brabetia.sdk.adapter.PayWayAdapter;
import com.brabetia.sdk.bean.PayBean;
import com.brabetia.sdk.bean.PayListBean;
import com.brabetia.sdk.bean.PaymentInfo;
import com.brabetia.sdk.inter.HttpCallBackListener;
import com.brabetia.sdk.params.ComParams;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.GsonUtils;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.HttpTool;
import com.brabetia.sdk.tools.LogUtils;
import com.brabetia.sdk.tools.MyWebClient;
import com.brabetia.sdk.tools.StaticVariable;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.ToastTool;
import com.brabetia.sdk.tools.Tool;
import com.brabetia.sdk.view.MyListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.BillingStandIn;

/**
 * 支付界面：显示帐号、商品和金额，列出可用的支付方式，下单后交给对应的支付渠道，
 * 结果经BrabeTia.payListener交回游戏。每种结束方式都会解除支付锁。
 */
public class PayActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		HttpCallBackListener {

	/**
	 * Request codes passed back by HttpTool, so onHttpSuccess knows which response it holds.
	 */
	private static final int REQUEST_PAYLIST = 0;
	private static final int REQUEST_PAYPOST = 1;

	private SharedPreferences sharedPreferences;
	private PaymentInfo payInfo;
	private Dialog dialog;
	private PayWayAdapter adapter;
	/**
	 * The adapter shares this list, so adding items and then notifying the adapter redraws the
	 * rows.
	 */
	private List<PayListBean.PayListItem> payList = new ArrayList<PayListBean.PayListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Helper.getLayoutId(this, "itg_pay"));
		sharedPreferences = getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
		Tool.setScreenOrientation(this, sharedPreferences);
		payInfo = (PaymentInfo) getIntent().getSerializableExtra("payment_info");

		LinearLayout title = findViewById(Helper.getResId(this, "itg_layout_title_pay"));
		((TextView) title.findViewById(Helper.getResId(this, "itg_common_title_name"))).setText("支付中心");
		if (BrabeTia.isHideLogo) {
			title.findViewById(Helper.getResId(this, "itg_common_top_logo")).setVisibility(View.INVISIBLE);
		}
		title.findViewById(Helper.getResId(this, "itg_common_back_btn")).setOnClickListener(this);
		findViewById(Helper.getResId(this, "itg_pay_btn")).setOnClickListener(this);
		((TextView) findViewById(Helper.getResId(this, "itg_pay_username"))).setText(sharedPreferences.getString("name", ""));
		((TextView) findViewById(Helper.getResId(this, "itg_pay_sp"))).setText(payInfo.getItemName());
		((TextView) findViewById(Helper.getResId(this, "itg_pay_amount"))).setText(String.format("%.2f元", payInfo.getAmount() / 100.0));

		MyListView listView = findViewById(Helper.getResId(this, "itg_pay_list"));
		adapter = new PayWayAdapter(this, payList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The way list is requested as soon as the screen opens, with only the saved token.
		ComParams params = new ComParams();
		params.setToken(sharedPreferences.getString("token", ""));
		post(REQUEST_PAYLIST, StaticVariable.USER_PAYLIST, params);
	}

	private void post(int requestCode, String url, Object params) {
		String body = GsonUtils.GsonString(params);
		// The signature that DesTool.getSign computes over this exact body string is joined onto
		// the URL, so the body must not change after it is signed.
		HttpTool.getInstance().postJson(requestCode, url + DesTool.getSign(this, body, sharedPreferences), body, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelected(position);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(this, "itg_pay_btn")) {
			doPay();
		} else {
			showExitDialog();
		}
	}

	// 下单
	private void doPay() {
		// Paying is refused until the list has arrived, and also when no way has status 1.
		if (payList.isEmpty()) {
			ToastTool.showToast(this, "暂无可用的支付方式", StatusCode.TOAST_SHOW_TIME);
			return;
		}
		// A LinkedHashMap keeps insertion order, so the keys appear in this order in the
		// serialized body.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("token", sharedPreferences.getString("token", ""));
		// The selected row starts at 0, so the first listed way is used if the player picks none.
		params.put("pay_type", adapter.getItem(adapter.getSelected()).pay_type);
		params.put("amount", payInfo.getAmount());
		params.put("item_name", payInfo.getItemName());
		params.put("custom_param", payInfo.getCustomParam());
		// Server and role come from saved preferences, with 0 and an empty string when missing.
		params.put("server_id", sharedPreferences.getInt("serverId", 0));
		params.put("role_id", sharedPreferences.getString("roleId", ""));
		post(REQUEST_PAYPOST, StaticVariable.USER_PAYPOST, params);
	}

	@Override
	public void onHttpStart(int requestCode) {
		// The dialog field holds the latest loading dialog, which both result callbacks cancel.
		dialog = Helper.loadingDialog2("正在连接服务器....", this);
	}

	@Override
	public void onHttpSuccess(int requestCode, String result) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "支付back>>>>" + requestCode);
		dialog.cancel();
		String errno = GsonUtils.getNoteGsonString(result, "errno");
		// errno "1" means success and "2" means an expired login, which ends the payment. Anything
		// else shows the server message and leaves the screen open for another try.
		if (errno.equals("1")) {
			if (requestCode == REQUEST_PAYLIST) {
				for (PayListBean.PayListItem item : GsonUtils.GsonToBean(result, PayListBean.class).data.pay_list) {
					// Only ways with status 1 are offered to the player.
					if (item.status == 1) {
						payList.add(item);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				handOff(GsonUtils.GsonToBean(result, PayBean.class).data);
			}
		} else if (errno.equals("2")) {
			endPay(StatusCode.OTHER_FAIL, "登录已失效");
			Helper.showTokenErro(this);
		} else {
			ToastTool.showToast(this, GsonUtils.getNoteGsonString(result, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		dialog.cancel();
		// A network failure only shows a toast. The screen and the pay lock stay as they are, so
		// the player can retry or leave.
		ToastTool.showToast(this, "网络异常,请稍后再试！", StatusCode.TOAST_SHOW_TIME);
	}

	// 网页支付在支付页中打开，其余交给支付渠道
	private void handOff(PayBean.PayData data) {
		// Web addresses are tried in the order yeepay, unionpay, zwx, and the first non-empty one
		// wins. Example: an empty yeepay URL with a set unionpay URL opens the unionpay page. If
		// none is set, the alipay content is used when present, otherwise the wft token.
		String url = notEmpty(data.yeepay_url) ? data.yeepay_url
				: notEmpty(data.unionpay_url) ? data.unionpay_url : data.zwx_prepay_url;
		if (notEmpty(url)) {
			showWebPay(url);
		} else if (notEmpty(data.alipay_content)) {
			// The alipay order string is passed with its signature added as a sign parameter.
			showResult(BillingStandIn.pay("alipay", data.alipay_content + "&sign=" + data.alipay_sign));
		} else {
			showResult(BillingStandIn.pay("wft", data.wft_token_id));
		}
	}

	private static boolean notEmpty(String text) {
		return text != null && text.length() > 0;
	}

	private void showWebPay(String url) {
		final Dialog webDialog = createDialog("itg_union_web_view");
		((TextView) webDialog.findViewById(Helper.getResId(this, "itg_common_title_name2"))).setText("支付中心");
		webDialog.findViewById(Helper.getResId(this, "itg_common_back_btn2")).setVisibility(View.GONE);
		webDialog.findViewById(Helper.getResId(this, "itg_union_web_bar")).setVisibility(View.GONE);
		webDialog.findViewById(Helper.getResId(this, "itg_common_title_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webDialog.dismiss();
				// Closing the web page cannot show whether the payment went through, so it reports
				// the in-progress code rather than success or failure.
				showResult(StatusCode.PAY_STATIC_ING, "支付处理中，请稍后查看到账情况");
			}
		});
		WebView webView = webDialog.findViewById(Helper.getResId(this, "itg_union_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebClient(0));
		webView.loadUrl(url);
		webDialog.show();
	}

	private void showResult(boolean paid) {
		if (paid) {
			showResult(StatusCode.PAY_STATIC_SUCCESS, "支付成功");
		} else {
			showResult(StatusCode.OTHER_FAIL, "支付失败");
		}
	}

	/**
	 * The result dialog cannot be cancelled; only its OK button ends the payment, with the code
	 * given here.
	 */
	private void showResult(final int code, final String msg) {
		final Dialog result = createDialog("itg_pay_static_view");
		((TextView) result.findViewById(Helper.getResId(this, "itg_paystatic_mes"))).setText(msg);
		result.findViewById(Helper.getResId(this, "itg_paystatic_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result.dismiss();
				endPay(code, msg);
			}
		});
		result.show();
	}

	private void showExitDialog() {
		final Dialog exit = createDialog("itg_pay_exit_view");
		exit.findViewById(Helper.getResId(this, "itg_payexsit_osure")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit.dismiss();
				// Confirming ends the payment with the exit code. The other button only closes the
				// dialog and keeps the screen.
				endPay(StatusCode.PAY_STATIC_EXIT, "取消支付");
			}
		});
		exit.findViewById(Helper.getResId(this, "itg_payexsit_odimiss")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit.dismiss();
			}
		});
		exit.show();
	}

	private Dialog createDialog(String layout) {
		Dialog d = Helper.createDialog(this, layout);
		// Every payment dialog ignores back and outside touches, so each one is left only through
		// its own buttons.
		d.setCancelable(false);
		return d;
	}

	private void endPay(int code, String msg) {
		// Cleared before the listener runs, so the game may start a new payment from inside the
		// callback.
		BrabeTia.isPayLock = false;
		if (BrabeTia.payListener != null) {
			BrabeTia.payListener.callback(code, msg);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly. It asks first, so the game always gets an exit
		// code.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
