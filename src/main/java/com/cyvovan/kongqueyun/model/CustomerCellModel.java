package com.cyvovan.kongqueyun.model;

/**
 * 顾客: Gson row of client_list and local table row keyed by id = MD5(登录id + user_id).
 */
public class CustomerCellModel {
	private String id; // 本地主键
	private String user_id; // 服务器顾客id
	private String name; // 姓名
	private String mobile; // 手机号
	private String visittime; // 上次回访 yyyy-MM-dd
	private String login_userid; // 所属登录用户

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getVisittime() {
		return visittime;
	}

	public void setLogin_userid(String login_userid) {
		this.login_userid = login_userid;
	}
}
