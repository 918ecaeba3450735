/*
 * Shows a toast, mapping a millisecond duration onto the two toast lengths: 3000 gives long, 2000
 * gives short.
 */
package com.brabetia.sdk.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {

	/**
	 * time超过2000毫秒用长提示，否则用短提示。
	 */
	public static void showToast(Context context, String msg, int time) {
		Toast.makeText(context, msg, time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
