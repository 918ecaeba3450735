/*
 * General helpers for the SDK: config lookup, URL encoding, saving account lists as Base64 of a
 * Java-serialized list, screen metrics and orientation, masking and screenshots. The "isLandscape"
 * flag that SqSdk writes is read back by setScreenOrientation, so SDK screens follow the game's
 * orientation.
 */
package com.brabetia.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 常用工具
 */
public class Tool {

	public static int getConfigId(Context context, String key) {
		return MetaConfig.instance(context).getInt(key);
	}

	public static String doEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset every Java platform supports, so this fallback is not
			// reached in practice.
			return text;
		}
	}

	/**
	 * 帐号列表的保存格式：序列化后的Base64文本。
	 */
	public static String AccountList2String(List<HashMap<String, String>> list) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Copying into an ArrayList means the stored object is always an ArrayList, whatever
			// List type was passed, which String2AccountList reads back.
			oos.writeObject(new ArrayList<HashMap<String, String>>(list));
			oos.close();
			// NO_WRAP keeps the text on one line; String2AccountList must decode with the same
			// flag.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	public static List<HashMap<String, String>> String2AccountList(String text) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			List<HashMap<String, String>> list = (List<HashMap<String, String>>) ois.readObject();
			ois.close();
			return list;
		} catch (Exception e) {
			// Any decode or deserialization failure gives an empty list instead of an exception,
			// so callers can always iterate the result.
			return new ArrayList<HashMap<String, String>>();
		}
	}

	public static int getSreenWith(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * SDK界面沿用游戏的横竖屏（初始化时保存的isLandscape）。
	 */
	public static void setScreenOrientation(Activity activity, SharedPreferences sharedPreferences) {
		// Defaults to landscape when no orientation has been saved yet.
		activity.setRequestedOrientation(sharedPreferences.getBoolean("isLandscape", true)
				? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	/**
	 * 把中间的count位换成*，如13812345678 -> 138****5678。
	 */
	public static String replaceString(String text, int count) {
		if (text.length() < count) {
			return text;
		}
		// Trace: "13812345678" has length 11 and count 4, so start = (11-4)/2 = 3 and indices 3 to
		// 6 become '*'. When the length equals count, every character is masked.
		int start = (text.length() - count) / 2;
		StringBuilder sb = new StringBuilder(text);
		for (int i = start; i < start + count; i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}

	/**
	 * 截取当前界面并保存为图片（注册成功后保存帐号信息），返回文件，失败时返回null。
	 */
	public static File GetandSaveCurrentImage(Activity activity) {
		try {
			View view = activity.getWindow().getDecorView();
			// Before layout the decor view measures 0, so display size is used instead;
			// createBitmap rejects zero dimensions.
			int width = view.getWidth() > 0 ? view.getWidth() : getSreenWith(activity);
			int height = view.getHeight() > 0 ? view.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// The mkdirs result is not checked; if the directory is missing, opening the stream
			// throws and the method returns null.
			dir.mkdirs();
			// The millisecond timestamp gives each screenshot a distinct file name.
			File file = new File(dir, "brabetia_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (Exception e) {
			LogUtils.e(StatusCode.LOG_LEVEL_TOP, "截图保存失败>>>>" + e);
			return null;
		}
	}
}
