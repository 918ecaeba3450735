/*
 * A User subtype that adds only a fixed serialization version, so it serializes like its parent.
 */
package com.sqsdk.sdk.bean;

import com.brabetia.sdk.bean.User;

/**
 * 交给渠道插件的登录用户（uid、tstamp、sign）。
 */
public class SqUser extends User {

	private static final long serialVersionUID = 1L;
}
