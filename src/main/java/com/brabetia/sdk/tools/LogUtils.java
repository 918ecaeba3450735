/*
 * Wraps android.util.Log with a fixed tag and a version-prefixed message; each method writes only
 * when level equals LOG_LEVEL_TOP, so LOG_LEVEL_COMMON messages are dropped.
 */
package com.brabetia.sdk.tools;

import android.util.Log;

/**
 * log管理
 */
public class LogUtils {
	private static final String TAG = "gamesdk";
	private static final String HEAD = "(SDK_" + StatusCode.SDK_VERSION + ")";
	private static final boolean isDebug = false;
	
	public static void e(int level, String msg){
		if(level == StatusCode.LOG_LEVEL_TOP){
			Log.e(TAG, HEAD + msg);
		}
	}
	
	public static void i(int level, String msg){
		if(level == StatusCode.LOG_LEVEL_TOP){
			Log.i(TAG, HEAD + msg);
		}
	}
	
	public static void w(int level, String msg){
		if(level == StatusCode.LOG_LEVEL_TOP){
			Log.w(TAG, HEAD + msg);
		}
	}
}
