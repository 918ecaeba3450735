/*
 * Collects device and app identifiers for the SDK. Every getter except getRandomId returns ""
 * instead of throwing when a system service or package lookup fails. getRandomId is the only one
 * that keeps state: it stores a UUID under "random_id" in the preferences passed in, so repeated
 * calls on the same preferences return the same value.
 */
package com.brabetia.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备与应用信息；取不到时返回""。
 */
public class ApkInfo {

	/**
	 * 本机随机标识：首次生成UUID并保存为"random_id"。
	 */
	public static String getRandomId(Context context, SharedPreferences sharedPreferences) {
		// The null default tells "never stored" apart from any stored value, so a UUID is
		// generated at most once per preferences file.
		String id = sharedPreferences.getString("random_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is persisted before it is returned.
			sharedPreferences.edit().putString("random_id", id).commit();
		}
		return id;
	}

	public static String getImei(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getGameVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
