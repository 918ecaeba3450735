/*
 * Shows a message center page in a WebView, loading a URL from the "brabetia_sdk_info" preferences
 * with a sign, the channel id and the token added as query parameters. The from argument picks the
 * title bar: 10 shows a close button that finishes the host activity, and any other value shows a
 * back button that walks WebView history and then returns FloatActivity to fragment 0. The handler
 * toggles the back button and drives the progress bar. Both the handler and the static mesFragment
 * are public, so code outside this class can post to it, and onDestroy clears both.
 */
package com.brabetia.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 * 描述信息：消息中心
 */
@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class MessageCenterFragment extends Fragment implements View.OnClickListener {

	private WebView webview;
	private Button back;
	private TextView title_name;
	public SharedPreferences sharedPreferences;
	private ProgressBar bar;
	// Read from the arguments in onCreateView; 10 selects close-button mode, and a missing key
	// gives 0, which selects back-button mode.
	private int from;
	public static MessageCenterFragment mesFragment;
	private ImageView close;

	// Each new instance replaces the static mesFragment, so that field always points at the most
	// recently built fragment. from is kept in the arguments, so that a fragment the system rebuilds
	// with the empty constructor gets it back.
	public MessageCenterFragment() {
		mesFragment = this;
	}

	public MessageCenterFragment(int from) {
		mesFragment = this;
		Bundle args = new Bundle();
		args.putInt("from", from);
		setArguments(args);
	}

	// Values above 99 hide the bar, so 100 hides it and 99 keeps it shown; the progress is set in
	// both cases.
	protected void setBar(int pro) {
		if (pro > 99) {
			bar.setVisibility(View.GONE);
		} else {
			bar.setVisibility(View.VISIBLE);
		}
		bar.setProgress(pro);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages so that handleMessage cannot touch this fragment's views after it
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		// A newer instance may already have replaced mesFragment, so the field is cleared only
		// while it still points here.
		if (mesFragment == this) {
			mesFragment = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(), "itg_fragment_message_center"), null, false);
		from = getArguments().getInt("from");
		sharedPreferences = getActivity().getSharedPreferences("brabetia_sdk_info", Activity.MODE_PRIVATE);
		MyJSONObject js = new MyJSONObject();
		try {
			// When no channel_ad_id is stored, the configured channelAdId is used, and the number
			// is stored in the JSON as a string.
			js.put("channel_ad_id", String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId"))));
			js.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The sign covers the JSON of channel_ad_id and token, and the URL carries those same two
		// values beside it, each passed through Tool.doEncode.
		String sign = DesTool.getSign(getActivity(), js.toString(), sharedPreferences);
		String url = sharedPreferences.getString("message_center_url", "") + "?sign=" + Tool.doEncode(sign)
				+ "&channel_ad_id=" + Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")))) + "&token="
				+ Tool.doEncode(sharedPreferences.getString("token", ""));
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "消息中心跳转url>>>>" + url);
		LinearLayout title_layout = v.findViewById(Helper.getResId(getActivity(), "itg_layout_title_mesct"));
		back = title_layout.findViewById(Helper.getResId(getActivity(), "itg_common_back_btn2"));
		title_name = title_layout.findViewById(Helper.getResId(getActivity(), "itg_common_title_name2"));
		close = title_layout.findViewById(Helper.getResId(getActivity(), "itg_common_title_close"));
		webview = v.findViewById(Helper.getResId(getActivity(), "itg_mes_center_webview"));
		bar = v.findViewById(Helper.getResId(getActivity(), "itg_mes_center_bar"));
		title_name.setText("消息中心");
		// Only one of the two title buttons is shown at a time.
		if (from == 10) {
			back.setVisibility(View.GONE);
			close.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.VISIBLE);
			close.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setJavaScriptEnabled(true);

		// Both clients are tagged with WEBVIEW_FROM_MESSAGECENTER.
		webview.setWebViewClient(new MyWebClient(StatusCode.WEBVIEW_FROM_MESSAGECENTER));
		webview.setWebChromeClient(new MyChromeClient(getActivity(), StatusCode.WEBVIEW_FROM_MESSAGECENTER));
		webview.setDownloadListener(new MyDownLoadListener(getActivity()));
		webview.loadUrl(url);
		return v;
	}

	protected void onBackClick() {
		((FloatActivity) getActivity()).setCurFragment(0);

	}

	@Override
	public void onClick(View v) {
		// Back first steps through WebView history, and only leaves for fragment 0 once there is
		// no page to go back to.
		if (v.getId() == Helper.getResId(getActivity(), "itg_common_back_btn2")) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				onBackClick();
			}

		}
		if (v.getId() == Helper.getResId(getActivity(), "itg_common_title_close")) {
			// Close ends the whole host activity, not only this fragment.
			getActivity().finish();
		}

	}

	// Created without a Looper argument, so it binds to the Looper of the thread that constructs
	// the fragment.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// WEBVIEW_GOBACK_YES shows the back button with its text and WEBVIEW_GOBACK_NO hides and
			// clears it again, and the visibility change happens only when from is 10;
			// WEBVIEW_BAR_SHOW carries a progress value under "pro", which defaults to 1 when absent.
			switch (msg.what) {
			case StatusCode.WEBVIEW_GOBACK_YES:
				if (from == 10) {
					back.setVisibility(View.VISIBLE);
				}
				back.setText("上一页");
				break;
			case StatusCode.WEBVIEW_GOBACK_NO:
				if (from == 10) {
					back.setVisibility(View.GONE);
				}
				back.setText("");
				break;

			case StatusCode.WEBVIEW_BAR_SHOW:
				int pro = msg.getData().getInt("pro", 1);
				setBar(pro);
				break;
			}
		}

	};

}
