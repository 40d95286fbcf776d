/*
 * Holds the WeChat and QQ application IDs and app secrets as static string constants for other
 * code to read.
 */
package com.cyvovan.kongqueyun.constant;

public class CONSTANT {
	/**
	 * 微信的APPID
	 */
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	/**
	 * 微信的AppSecret
	 */
	public static final String WEI_XIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";
	/**
	 * QQ的APPID
	 */
	public static final String QQ_APPID = "YOUR_QQ_APPID";
	/**
	 * QQ的AppSecret
	 */
	public static final String QQ_APPSECRET = "YOUR_QQ_APPSECRET";
}
