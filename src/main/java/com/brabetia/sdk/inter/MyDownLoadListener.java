/*
 * Hands a WebView download to whatever app can view the URL, through an ACTION_VIEW intent started
 * from the given Activity. Nothing is downloaded here.
 */
package com.brabetia.sdk.inter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载链接交给系统浏览器打开。
 */
public class MyDownLoadListener implements DownloadListener {

	private Activity activity;

	public MyDownLoadListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// User agent, disposition, type and length are ignored.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
