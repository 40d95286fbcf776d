/*
 * Holds the logged-in user's account and profile fields as stored locally and found by user_id. Of
 * the profile fields, only head_ico and password can be changed through this class; the rest are
 * read-only here.
 */
package com.cyvovan.kongqueyun.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 登录用户, stored through xUtils keyed by user_id; the fields are the server's keys.
 */
public class UserModel {
	private String token; // 登录口令
	@Id
	private String user_id;
	private String username; // 登录名
	private String password; // MD5密码
	private String name; // 姓名
	/**
	 * A server path; EditUserInfoFragment turns it into a full URL with HttpHelper.genUrl before
	 * loading it.
	 */
	private String head_ico; // 头像
	/**
	 * EditUserInfoFragment shows any value other than "1", null included, as female.
	 */
	private String sex; // 性别 1男
	private String worker; // 职位
	private String work_long; // 从业年限
	private String weichat; // 微信
	private String hobby; // 爱好
	private String style; // 擅长风格
	private String constellation; // 星座
	private String signature; // 签名
	private String qrcode; // 二维码

	public String getToken() {
		return token;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getHead_ico() {
		return head_ico;
	}

	public void setHead_ico(String head_ico) {
		this.head_ico = head_ico;
	}

	public String getSex() {
		return sex;
	}

	public String getWorker() {
		return worker;
	}

	public String getWork_long() {
		return work_long;
	}

	public String getWeichat() {
		return weichat;
	}

	public String getHobby() {
		return hobby;
	}

	public String getStyle() {
		return style;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getSignature() {
		return signature;
	}

	public String getQrcode() {
		return qrcode;
	}
}
