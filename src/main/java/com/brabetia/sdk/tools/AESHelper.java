/*
 * Encrypts and decrypts text, mainly saved passwords, with a key taken as the MD5 of the
 * configured appKey, so data only decrypts under the same appKey. encrypt() makes a fresh random
 * 16-byte IV each time, so the same text gives a different result on every call. decrypt() checks
 * the MD5 sign before decrypting anything. The Local variants turn empty input into empty output
 * and catch every error instead of throwing.
 */
package com.brabetia.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.brabetia.sdk.bean.EncryptObj;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加解密：AES/CBC/PKCS5，密钥为配置appKey的MD5，随机IV。
 * 结果为EncryptObj(value, iv, sign)的JSON的Base64，sign = MD5(iv + value)。
 */
public class AESHelper {

	public static String encrypt(String text, Context context, SharedPreferences sharedPreferences) throws Exception {
		// The IV is 16 bytes, the AES block size that CBC needs as the IV length.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		String value = Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, context, iv).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		String ivText = Base64.encodeToString(iv, Base64.NO_WRAP);
		String json = GsonUtils.GsonString(new EncryptObj(value, ivText, DesTool.md5(ivText + value)));
		return Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	public static String decrypt(String data, Context context, SharedPreferences sharedPreferences) throws Exception {
		EncryptObj obj = GsonUtils.GsonToBean(new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8"), EncryptObj.class);
		// A mismatch throws before any decryption. decryptLocal turns that failure into returning
		// its input unchanged.
		if (!DesTool.md5(obj.getIv() + obj.getValue()).equals(obj.getSign())) {
			throw new Exception("sign error");
		}
		byte[] iv = Base64.decode(obj.getIv(), Base64.NO_WRAP);
		return new String(cipher(Cipher.DECRYPT_MODE, context, iv).doFinal(Base64.decode(obj.getValue(), Base64.NO_WRAP)), "UTF-8");
	}

	/**
	 * 保存到本地的密码：加密后保存，空密码仍为空。
	 */
	public static String encryptLocal(String text, Context context) {
		try {
			// Any failure gives an empty string, the same result as empty input.
			return text.length() == 0 ? "" : encrypt(text, context, null);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 读取本地保存的密码；解不开的（旧版本保存的明文）原样返回。
	 */
	public static String decryptLocal(String data, Context context) {
		try {
			return data.length() == 0 ? "" : decrypt(data, context, null);
		} catch (Exception e) {
			// On any failure the input comes back unchanged, so a value that is not in this format
			// still reads as itself.
			return data;
		}
	}

	private static Cipher cipher(int mode, Context context, byte[] iv) throws Exception {
		// MD5 gives 16 bytes, so the key is AES-128. It is computed again on every call from the
		// configured appKey.
		byte[] key = MessageDigest.getInstance("MD5").digest(MetaConfig.instance(context).getString(StatusCode.CONFIG_NAME_APPKEY).getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
