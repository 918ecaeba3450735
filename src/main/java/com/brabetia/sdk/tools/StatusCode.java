/*
 * Holds shared constants: the log levels, the preferences file name, the SDK version, listener
 * result codes, webview and certification mode codes, and the keys of the packaged configuration.
 * Codes for different purposes use separate values, such as 0–18 for results and 19 upward for the
 * others.
 */
package com.brabetia.sdk.tools;

public class StatusCode {

	/**
	 * LogUtils prints only LOG_LEVEL_TOP; messages at LOG_LEVEL_COMMON are dropped.
	 */
	public static final int LOG_LEVEL_TOP = 19;
	public static final int LOG_LEVEL_COMMON = 20;
	
	/**
	 * Name of the private preferences file that InterTool opens for all stored SDK data.
	 */
	public static final String DATA_KEY = "brabetia_sdk_info";

	/**
	 * Sent as sdk_version in the init request and placed in every log line's header by LogUtils.
	 */
	public static final String SDK_VERSION = "1.2.0";

	public static final int WEBVIEW_GOBACK_YES = 31;
	
	public static final int WEBVIEW_GOBACK_NO = 32;
	
	public static final int WEBVIEW_BAR_SHOW = 33;


	/**
	 * INIT_FAIL and INIT_SUCCESS are the codes InterTool passes to BrabeTia.inListener.callback.
	 */
	public static final int INIT_FAIL = 0;
	public static final int INIT_SUCCESS = 1;
	public static final int LOGIN_SUCCESS = 2;
	public static final int LOGIN_CLOSE = 3;
	public static final int LANDSCAPE = 4;
	public static final int PORTRAIT = 5;
	public static final int EXIT_GAME = 6;
	public static final int CONTINUE_GAME = 7;
	public static final int CHECK_NAME = 8;
	public static final int CHECK_PASSWORD = 9;
	public static final int PAY_STATIC_SUCCESS = 10;
	public static final int PAY_STATIC_EXIT = 11;
	public static final int PAY_STATIC_ING = 12;
	public static final int OTHER_FAIL = 13;
	public static final int PAY_TAG_ALIPAY = 14;
	public static final int PAY_TAG_YEEPAY = 15;
	public static final int PAY_TAG_WFTPAY = 16;
	public static final int PAY_TAG_UNIONPAY = 17;
	public static final int PAY_TAG_ZWXPAY = 18;

	public static final int WEBVIEW_FROM_WEB = 34;
	public static final int WEBVIEW_FROM_MESSAGECENTER = 35;
	public static final int WEBVIEW_FROM_SERVICECENTER = 36;
	public static final int WEBVIEW_SHOW_TITLE = 37;
	public static final int WEBVIEW_FROM_LASTMESSAGE = 38;

	
	/**
	 * MetaConfig looks for the first APK entry whose name starts with "META-INF/" plus this value.
	 */
	public static final String CONFIG_NAME = "package_config";//配置文件名称
	public static final String CONFIG_NAME_APPKEY = "appKey";
	/**
	 * Key that InterTool passes to Tool.getConfigId as the fallback channel id when none is
	 * stored.
	 */
	public static final String CONFIG_NAME_CHANNELID = "channelAdId";
	public static final String CONFIG_NAME_SIGN = "sign";
	
	public static final int TOAST_SHOW_TIME = 2500;//提示时间
	
	public static final int CER_FROM_LOGIN_COMMON = 21;
	public static final int CER_FROM_LOGIN_TOBIND = 22;
	public static final int CER_FROM_PAY = 23;
	
	public static final int CER_TYPE_LOGIN_NO = 24;
	public static final int CER_TYPE_LOGIN_FORCE = 25;
	public static final int CER_TYPE_LOGIN_COMMON = 26;
	public static final int CER_TYPE_PAY_COMMON = 27;
	public static final int CER_TYPE_PAY_FORCE = 28;
	
	public static final int PAY_LIMIT_FORCE = 29;
	public static final int PAY_LIMIT_COMMON = 30;
	

}
