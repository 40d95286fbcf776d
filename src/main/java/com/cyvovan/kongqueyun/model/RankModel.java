/*
 * Holds one user's ranking for one month and one type, with a getter and a setter for every field
 * so xUtils can save and reload it. Since type is part of the key, commission and project rankings
 * for the same month are separate rows.
 */
package com.cyvovan.kongqueyun.model;

/**
 * 月度排名(佣金或项目), stored through xUtils keyed by id = MD5(user_id + month + type).
 */
public class RankModel {
	/**
	 * Filled by the caller before saving; nothing in this class derives it.
	 */
	private String id;
	private String user_id;
	private String month; // yyyy-MM
	private String total; // 当月总额
	private String rank; // 排名
	private String list; // price:ratio;price:ratio
	private int type; // 0佣金 1项目

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
