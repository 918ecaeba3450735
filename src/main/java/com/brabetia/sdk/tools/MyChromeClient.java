/*
 * Forwards WebView loading progress and page title to a page's Handler, so that page can update
 * its progress bar and title. The target is looked up again through MyWebClient.getHandler on
 * every event. A page created after this client still receives messages, and nothing is sent while
 * the page is absent or the activity is finishing.
 */
package com.brabetia.sdk.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把加载进度（WEBVIEW_BAR_SHOW，"pro"）和网页标题（WEBVIEW_SHOW_TITLE，"title"）发给from所指的页面。
 */
public class MyChromeClient extends WebChromeClient {

	private Activity activity;
	private int from;

	public MyChromeClient(Activity activity, int from) {
		this.activity = activity;
		this.from = from;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		send(StatusCode.WEBVIEW_BAR_SHOW, "pro", newProgress, null);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		send(StatusCode.WEBVIEW_SHOW_TITLE, "title", 0, title);
	}

	private void send(int what, String key, int value, String text) {
		Handler handler = MyWebClient.getHandler(from);
		if (handler == null || activity.isFinishing()) {
			return;
		}
		// obtainMessage takes a pooled Message already aimed at this handler; sendToTarget
		// delivers it on the handler's thread.
		Message msg = handler.obtainMessage(what);
		// A null text marks an int payload. A null title would therefore arrive as int 0 under
		// "title".
		if (text == null) {
			msg.getData().putInt(key, value);
		} else {
			msg.getData().putString(key, text);
		}
		msg.sendToTarget();
	}
}
