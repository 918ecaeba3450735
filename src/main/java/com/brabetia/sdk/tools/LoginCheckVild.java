/*
 * Checks login form input with anchored regular expressions; every check returns false for null.
 * Example: "ab" fails the name rule (at least 3), while "abc_1" passes.
 */
package com.brabetia.sdk.tools;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class LoginCheckVild {

	/**
	 * type为StatusCode.CHECK_NAME(8)：3-18位字母数字或下划线；CHECK_PASSWORD(9)：6-20位字母数字。
	 */
	public static boolean checkValid(String text, int type) {
		if (type == StatusCode.CHECK_NAME) {
			return matches("^[A-Za-z0-9_]{3,18}$", text);
		}
		// Any type other than CHECK_NAME uses the password rule, which, unlike the name rule, does
		// not allow underscores.
		return matches("^[A-Za-z0-9]{6,20}$", text);
	}

	public static boolean isMobileNO(String text) {
		// Exactly 11 digits, the first being 1.
		return matches("^1\\d{10}$", text);
	}

	public static boolean isCheckNO(String text) {
		return matches("^\\d{4,6}$", text);
	}

	public static boolean isQQ(String text) {
		return matches("^[1-9]\\d{4,11}$", text);
	}

	private static boolean matches(String regex, String text) {
		return text != null && Pattern.matches(regex, text);
	}
}
