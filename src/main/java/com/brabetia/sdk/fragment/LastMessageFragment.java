/*
 * Shows the latest-messages page in a WebView under a title bar with back and close buttons.
 * onCreateView builds a signed URL from values in the shared SDK preferences, sets up the WebView
 * clients and loads the page. The public handler then lets other code relabel the back button and
 * drive the progress bar while the page loads. The back button walks the WebView history first and
 * leaves the page only when there is none.
 */
package com.brabetia.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabetia.sdk.activity.FloatActivity;
import com.brabetia.sdk.inter.MyDownLoadListener;
import com.brabetia.sdk.tools.DesTool;
import com.brabetia.sdk.tools.Helper;
import com.brabetia.sdk.tools.LogUtils;
import com.brabetia.sdk.tools.MyChromeClient;
import com.brabetia.sdk.tools.MyJSONObject;
import com.brabetia.sdk.tools.MyWebClient;
import com.brabetia.sdk.tools.StatusCode;
import com.brabetia.sdk.tools.Tool;

import org.json.JSONException;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class LastMessageFragment extends Fragment implements View.OnClickListener {
	private Button back;
	private ImageView close;
	// Set in onCreateView and cleared in onDestroy only while it still refers to this instance, so
	// an older fragment being destroyed never wipes a newer fragment's reference.
	public static LastMessageFragment lastFragment;
	private WebView webview;
	public SharedPreferences sharedPreferences;
	private ProgressBar bar;
	private TextView title_name;

	// WEBVIEW_GOBACK_YES and WEBVIEW_GOBACK_NO switch the back label between "previous page" and
	// "message list". WEBVIEW_BAR_SHOW reads the "pro" int from the message data, which falls back
	// to 1 when absent.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case StatusCode.WEBVIEW_GOBACK_YES:
				back.setText("上一页");
				break;
			case StatusCode.WEBVIEW_GOBACK_NO:
				back.setText("消息列表");
				break;
			case StatusCode.WEBVIEW_BAR_SHOW:
				int pro = msg.getData().getInt("pro", 1);
				setBar(pro);
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending messages so that none of them touches the views after the fragment is
		// gone.
		handler.removeCallbacksAndMessages(null);
		if (lastFragment == this) {
			lastFragment = null;
		}
	}

	// Any value above 99 hides the bar and lower values show it, so 100 hides it while 40 shows it
	// at 40. The progress is applied in both cases.
	protected void setBar(int pro) {
		if (pro > 99) {
			bar.setVisibility(View.GONE);
		} else {
			bar.setVisibility(View.VISIBLE);
		}
		bar.setProgress(pro);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		lastFragment = this;
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),
				"itg_fragment_last_message"), null, false);
		sharedPreferences = getActivity().getSharedPreferences(
				"brabetia_sdk_info", Context.MODE_PRIVATE);
		// The signed JSON holds the channel id as a string and the token. These are the same
		// values appended as query parameters below, so the signature matches what the URL
		// carries. The channel id is the stored int, or the configured channelAdId when none is
		// stored.
		MyJSONObject js = new MyJSONObject();
		try {
			js.put(
					"channel_ad_id",
					String.valueOf(sharedPreferences.getInt("channel_ad_id",
							Tool.getConfigId(getActivity(), "channelAdId"))));
			js.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String sign = DesTool.getSign(getActivity(), js.toString(),
				sharedPreferences);

		// The URL is the stored base URL plus the encoded message_update_time (0 if never stored).
		// The sign, channel_ad_id and token query parameters follow, each passed through
		// Tool.doEncode. The "?sign=" literal is always present, so the substring taken for the
		// log never gets a -1 index.
		String url = sharedPreferences.getString("last_message_url", "")
				+ Tool.doEncode(String.valueOf(sharedPreferences.getInt(
						"message_update_time", 0)))
				+ "?sign="
				+ Tool.doEncode(sign)
				+ "&channel_ad_id="
				+ Tool.doEncode(String.valueOf(sharedPreferences.getInt(
						"channel_ad_id",
						Tool.getConfigId(getActivity(), "channelAdId"))))
				+ "&token="
				+ Tool.doEncode(sharedPreferences.getString("token", ""));
		// 只记录不含签名和token的地址
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "最新消息跳转url>>>>" + url.substring(0, url.indexOf("?sign=")));

		LinearLayout title_layout = v.findViewById(Helper
				.getResId(getActivity(), "itg_layout_title_lastmes"));
		back = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_back_btn2"));
		title_name = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_title_name2"));
		close = title_layout.findViewById(Helper.getResId(
				getActivity(), "itg_common_title_close"));

		webview = v.findViewById(Helper.getResId(getActivity(),
				"itg_last_mes_webview"));
		bar = v.findViewById(Helper.getResId(getActivity(),
				"itg_last_mes_bar"));

		title_name.setText("消息中心");
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		// Both clients are constructed with WEBVIEW_FROM_LASTMESSAGE as their source value.
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebClient(StatusCode.WEBVIEW_FROM_LASTMESSAGE));
		webview.setWebChromeClient(new MyChromeClient(getActivity(), StatusCode.WEBVIEW_FROM_LASTMESSAGE));
		webview.setDownloadListener(new MyDownLoadListener(getActivity()));
		webview.loadUrl(url);

		return v;
	}

	// Reached only when the WebView has no history left. The host must be a FloatActivity or the
	// cast throws; it is asked to switch to fragment 8.
	protected void onBackClick() {
		((FloatActivity) getActivity()).setCurFragment(8);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(),
				"itg_common_back_btn2")) {
			// Page history takes priority, so the fragment is left only once the first loaded page
			// is showing.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				onBackClick();
			}
		}
		if (v.getId() == Helper.getResId(getActivity(),
				"itg_common_title_close")) {
			getActivity().finish();
		}
	}
}
