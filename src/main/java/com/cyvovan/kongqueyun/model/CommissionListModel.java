/*
 * Pairs a commission summary (a total and a count, both as unparsed strings) with a collection of
 * CommissionListCellModel rows. Nothing ties fenyong_count to the size of fenyong_list, and all
 * three fields stay null until their setters run.
 */
package com.cyvovan.kongqueyun.model;

import java.util.Collection;

public class CommissionListModel {
	private String fenyong_total;// 分润总额
	private String fenyong_count;// 分润笔数
	private Collection<CommissionListCellModel> fenyong_list;// 列表信息

	public String getFenyong_total() {
		return fenyong_total;
	}

	public void setFenyong_total(String fenyong_total) {
		this.fenyong_total = fenyong_total;
	}

	public String getFenyong_count() {
		return fenyong_count;
	}

	public void setFenyong_count(String fenyong_count) {
		this.fenyong_count = fenyong_count;
	}

	public Collection<CommissionListCellModel> getFenyong_list() {
		return fenyong_list;
	}

	public void setFenyong_list(Collection<CommissionListCellModel> fenyong_list) {
		this.fenyong_list = fenyong_list;
	}

}
