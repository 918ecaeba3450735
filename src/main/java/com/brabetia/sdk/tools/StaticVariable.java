/*
 * Holds the server endpoint URLs, each built from BASE_URL and ending in "?sign=", so callers
 * append the request signature as they concatenate. InterTool, for example, posts to INIT_SDK +
 * sign with a JSON body signed by DesTool.
 */
package com.brabetia.sdk.tools;

public class StaticVariable {

	//base URL
	public static final String		BASE_URL = "https://api.sdkhost.example/v3";//正式

	
	//1 加签
	public static final String 		INIT_SDK = BASE_URL+"/game/init?sign=";

	public static final String		LOGIN_URL = BASE_URL+"/user/login?sign=";

	public static final String		REGISTER_URL = BASE_URL+"/user/register?sign=";

	public static final String		FIND_PASSWORD = BASE_URL+"/user/resetpassnologin?sign=";

	/**
	 * Used by InterTool's float request; the reply carries the update times that drive the red-dot
	 * flags.
	 */
	public static final String		FLOAT_PARAMS = BASE_URL+"/user/checkdatastate?sign=";

	public static final String		BANG_PHONE = BASE_URL+"/user/setphone?sign=";

	public static final String		UNBIND_PHONE = BASE_URL+"/user/unbind_mobile?sign=";

	public static final String		BANG_QQ = BASE_URL+"/user/setinfo?sign=";

	public static final String		CER_URL = BASE_URL+"/user/setidcard?sign=";

	public static final String		MODIFY_PWD = BASE_URL+"/user/resetpass?sign=";

	public static final String		GET_CHECKCODE = BASE_URL+"/user/sms?sign=";

	/**
	 * Used by InterTool when no "userlist" is cached, and sent the channel, random id, IMEI and
	 * MAC.
	 */
	public static final String		GET_ACCOUNTS = BASE_URL+"/user/deviceuser?sign=";
	
	/**
	 * Payment-side endpoints sit under /pay, unlike the /user and /game paths.
	 */
	public static final String		PAY_CHECK_CER_URL = BASE_URL+"/pay/fcm/identify?sign=";
	
	public static final String		PAY_CHECK_LIMIT_URL = BASE_URL+"/pay/fcm/money?sign=";

	public static final String		USER_PAYPOST = BASE_URL+"/pay/payinit?sign=";

	public static final String		SDK_EXSIT = BASE_URL+"/user/user_logout?sign=";

	public static final String		USER_PAYLIST = BASE_URL+"/pay/paylist?sign=";

	/**
	 * Used by InterTool.setRoleInfo to upload role id, level, name and server.
	 */
	public static final String		PASS_SER = BASE_URL+"/user/playerinfo?sign=";

	public static final String		FASTRE_URL = BASE_URL+"/user/quickreg?sign=";

	public static final String		GET_CHECKCODE_NOLOGIN = BASE_URL+"/user/smsnologin?sign=";

	public static final String		FIND_PHONE_ACCOUNTS = BASE_URL+"/user/phoneuser?sign=";
}
