/*
 * Builds the request signature that callers such as Helper.logout append to the request URL,
 * computed over exactly the JSON string that is posted. The body is reduced to a lowercase MD5 hex
 * string, encrypted with DES keyed from the "sign" config value, and hex-encoded again. Any
 * failure is logged and yields "".
 */
package com.brabetia.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：对请求体的MD5十六进制串做DES/ECB/PKCS5加密（密钥取配置sign的前8字节），结果转十六进制。
 */
public class DesTool {

	public static String getSign(Context context, String body, SharedPreferences sharedPreferences) {
		try {
			byte[] key = MetaConfig.instance(context).getString(StatusCode.CONFIG_NAME_SIGN).getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// Arrays.copyOf truncates a longer key to 8 bytes and pads a shorter one with zero
			// bytes, so DES always gets the 8-byte key it requires.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
			// Worked size: the MD5 hex string is 32 ASCII bytes, PKCS5 padding adds 8 to reach 40,
			// and hex-encoding gives an 80-character signature.
			return toHex(cipher.doFinal(md5(body).getBytes("UTF-8")));
		} catch (Exception e) {
			LogUtils.e(StatusCode.LOG_LEVEL_TOP, "DesTool:签名失败>>>>" + e);
			return "";
		}
	}

	public static String md5(String text) throws Exception {
		return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff maps negative bytes to 0–255, so each byte prints as exactly two
			// digits, e.g. -1 becomes "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
