/*
 * Reads a JSON configuration from a META-INF entry inside the app's own APK and exposes it through
 * typed getters. The constructor scans the zip entries, takes the first one whose name starts with
 * the config name, and accepts its text as plain JSON or Base64-encoded JSON. A single lazily
 * built instance holds the parsed object for the whole process.
 */
package com.brabetia.sdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaConfig {
	
	/**
	 * volatile lets the double-checked lock in instance() publish a fully built object to other
	 * threads.
	 */
	private static volatile MetaConfig instance;

	private JSONObject json = null;
	
	private MetaConfig(Context ctx) { //构造方法
		
		ApplicationInfo info = ctx.getApplicationInfo();
		String sourceDir = info.sourceDir;
		// Matched with startsWith, so an entry such as package_config_xxx also counts.
		String configName = "META-INF/" + StatusCode.CONFIG_NAME;
		ZipFile zip = null;
		try {
			zip = new ZipFile(sourceDir);

			Enumeration<? extends ZipEntry> e = zip.entries();
			while (e.hasMoreElements()) {
				ZipEntry ze = e.nextElement();
				String entryName = ze.getName();

				if (!entryName.startsWith(configName)) {
					continue;
				}

				InputStream stream = zip.getInputStream(ze);
				byte buf[] = new byte[1024];
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int size;
				while ((size = stream.read(buf)) != -1) {
					// Bytes are collected whole and decoded as UTF-8 once, so a multibyte
					// character split across chunks stays intact.
					buffer.write(buf, 0, size);
				}
				stream.close();
				String jsonData = buffer.toString("UTF-8");
				// base64
				String decodedData = null;
				// Any decoding error is swallowed and the raw text is kept instead.
				try {
					byte[] data = Base64.decode(jsonData.getBytes(),
							Base64.DEFAULT);
					decodedData = new String(data, "UTF8");
				} catch (Exception ex) {
				}

				if (decodedData != null) {
					// Decoded text replaces the raw text only if it looks like a JSON object, so
					// plain JSON that happens to decode as Base64 is not lost.
					if (decodedData.startsWith("{")
							&& decodedData.endsWith("}")) {
						jsonData = decodedData;
					}
				}

				// If no entry matches or parsing fails, json stays null: getJson returns null and
				// every other getter below throws NullPointerException.
				json = new JSONObject(jsonData);
				// Only the first matching entry is read.
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			LogUtils.e(StatusCode.LOG_LEVEL_TOP,"MetaConfig:json格式错误>>>>");
			e.printStackTrace();
		}finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		
        }
	}
	
	/**
	 * ctx is only used by the first call that builds the instance.
	 */
	public static MetaConfig instance(Context ctx){ //单例模式
		
		if(instance == null){
			synchronized (MetaConfig.class) {
				if(instance == null){
					instance = new MetaConfig(ctx);
				}
			}
		}
		
		return instance;
	}
	
	public JSONObject getJson(){
		return json;
	}

	/**
	 * A missing or mistyped key is logged and the default is returned: null, false or 0.
	 */
	public String getString(String key){
		
		String value = null;
		try {
			value = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public boolean getBoolean(String key){
		
		boolean value = false;
		try {
			value = json.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public int getInt(String key){
		
		int value = 0;
		try {
			value = json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public double getDouble(String key){
		
		double value = 0;
		try {
			value = json.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public long getLong(String key){
		
		long value = 0;
		try {
			value = json.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
}
