/*
 * Wraps one shared Gson instance for converting objects to JSON and back. It also has a lenient
 * reader that returns a single top-level field as text, or "" instead of throwing.
 */
package com.brabetia.sdk.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Gson的序列化与解析。
 */
public class GsonUtils {

	private static final Gson gson = new Gson();

	public static String GsonString(Object object) {
		return gson.toJson(object);
	}

	public static <T> T GsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * 取JSON顶层key的值的文本；缺失、为null或无法解析时返回""。
	 */
	public static String getNoteGsonString(String json, String key) {
		try {
			JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
			if (value == null || value.isJsonNull()) {
				return "";
			}
			// Primitives give their raw text, so a string comes back without quotes and the number
			// 200 becomes "200". Objects and arrays give their JSON text.
			return value.isJsonPrimitive() ? value.getAsString() : value.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
