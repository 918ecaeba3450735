/*
 * Sends JSON POST requests on a new thread per call and reports back through HttpCallBackListener.
 * Only a 2xx status counts as success; otherwise the error text is "HTTP <status>" or the
 * exception text. requestCode is passed back unchanged, so one listener can tell several requests
 * apart. A single shared instance is handed out by getInstance.
 */
package com.brabetia.sdk.tools;

import android.os.Handler;
import android.os.Looper;

import com.brabetia.sdk.inter.HttpCallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以JSON为请求体的POST请求：onHttpStart在调用线程上立即回调，请求在后台线程中进行，
 * 结果交回主线程。系统属性brabetia.api.origin（如http://127.0.0.1:8080）设置后，
 * 每个请求地址的协议、主机和端口都换成它，路径不变。
 */
public class HttpTool {

	private static HttpTool instance;

	public static HttpTool getInstance() {
		if (instance == null) {
			instance = new HttpTool();
		}
		return instance;
	}

	public void postJson(String url, String json, HttpCallBackListener listener) {
		// Requests made without a code report requestCode 0.
		postJson(0, url, json, listener);
	}

	public void postJson(final int requestCode, final String url, final String json, final HttpCallBackListener listener) {
		// onHttpStart runs synchronously before the thread starts. When the caller is on the main
		// thread, it can show a loading dialog there.
		listener.onHttpStart(requestCode);
		// The handler is bound to the main looper whatever thread calls, so success and error
		// callbacks may touch views.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				String result;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(toOrigin(url)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(json.getBytes("UTF-8"));
					out.close();
					int status = conn.getResponseCode();
					// Example: 204 divides to 2 and succeeds; 302 gives 3 and is reported as an
					// error.
					success = status / 100 == 2;
					// A non-2xx body is not read; the listener gets only a text such as "HTTP
					// 500".
					result = success ? read(conn.getInputStream()) : "HTTP " + status;
					conn.disconnect();
				} catch (Exception e) {
					// Timeouts (10 s connect, 15 s read), unreachable hosts and malformed URLs all
					// end up here and reach onHttpError with the exception text.
					result = e.toString();
				}
				final boolean ok = success;
				final String msg = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							listener.onHttpSuccess(requestCode, msg);
						} else {
							listener.onHttpError(requestCode, msg);
						}
					}
				});
			}
		}, "HttpTool").start();
	}

	private static String toOrigin(String url) {
		String origin = System.getProperty("brabetia.api.origin");
		if (origin == null || origin.length() == 0) {
			return url;
		}
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return origin + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The input is read in 4 KB chunks and decoded as UTF-8 only at the end, so a multibyte
		// character split across chunks stays intact.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
