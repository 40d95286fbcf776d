/*
 * Stores per-user totals (profit share, customers and projects) as strings, in a table _stat
 * mapped by the xUtils annotations and keyed by user_id.
 */
package com.cyvovan.kongqueyun.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "_stat")
public class StatModel {
	/**
	 * Keyed on user_id, so the table holds at most one row per user.
	 */
	@Id
	private String user_id;
	private String fenyong_total; // 分润总额
	private String client_total; // 顾客
	private String service_total;// 项目

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getFenyong_total() {
		return fenyong_total;
	}

	public void setFenyong_total(String fenyong_total) {
		this.fenyong_total = fenyong_total;
	}

	public String getClient_total() {
		return client_total;
	}

	public void setClient_total(String client_total) {
		this.client_total = client_total;
	}

	public String getService_total() {
		return service_total;
	}

	public void setService_total(String service_total) {
		this.service_total = service_total;
	}

}
