/*
 * WebView client shared by the SDK's web pages. It keeps navigation in the same WebView and, after
 * each load, tells the page selected by from whether back navigation is possible. from is an int
 * key that resolves to a fragment's handler through static fragment fields. MyChromeClient uses
 * the same lookup, so both clients reach the same live fragment.
 */
package com.brabetia.sdk.tools;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabetia.sdk.fragment.LastMessageFragment;
import com.brabetia.sdk.fragment.MessageCenterFragment;
import com.brabetia.sdk.fragment.ServiceCenterFragment;
import com.brabetia.sdk.fragment.WebFragment;

/**
 * 链接在当前WebView中打开；页面加载完后通知from所指的页面能否后退（WEBVIEW_GOBACK_YES能，WEBVIEW_GOBACK_NO不能）。
 */
public class MyWebClient extends WebViewClient {

	private int from;

	public MyWebClient(int from) {
		this.from = from;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps navigation inside this WebView instead of
		// handing it to an external browser.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Handler handler = getHandler(from);
		if (handler != null) {
			// Checked after every finished load, so the page's back control follows the WebView's
			// own history, including redirects.
			handler.sendEmptyMessage(view.canGoBack() ? StatusCode.WEBVIEW_GOBACK_YES : StatusCode.WEBVIEW_GOBACK_NO);
		}
	}

	/**
	 * from所指页面的Handler，页面未创建或from不认识时为null。
	 */
	static Handler getHandler(int from) {
		// The static fragment fields are read on each call. A missing fragment or an unknown key
		// gives null, and callers then drop the message.
		switch (from) {
		case StatusCode.WEBVIEW_FROM_WEB:
			return WebFragment.webFragment == null ? null : WebFragment.webFragment.handler;
		case StatusCode.WEBVIEW_FROM_MESSAGECENTER:
			return MessageCenterFragment.mesFragment == null ? null : MessageCenterFragment.mesFragment.handler;
		case StatusCode.WEBVIEW_FROM_SERVICECENTER:
			return ServiceCenterFragment.serFragment == null ? null : ServiceCenterFragment.serFragment.handler;
		case StatusCode.WEBVIEW_FROM_LASTMESSAGE:
			return LastMessageFragment.lastFragment == null ? null : LastMessageFragment.lastFragment.handler;
		default:
			return null;
		}
	}
}
