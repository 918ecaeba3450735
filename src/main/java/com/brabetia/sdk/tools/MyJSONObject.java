/*
 * Removes org.json's escaping of slashes from toString, so "a/b" prints as a/b rather than a\/b.
 */
package com.brabetia.sdk.tools;

import org.json.JSONObject;

/**
 * toString不转义"/"，与Gson生成的请求体一致，签名才能对上。
 */
public class MyJSONObject extends JSONObject {

	@Override
	public String toString() {
		return super.toString().replace("\\/", "/");
	}
}
