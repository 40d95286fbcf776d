/*
 * Pairs one page of ConsumerModel items with a page-count string, filled either by the
 * two-argument constructor or by the empty one plus setters. The page value is plain text and is
 * not checked against the list.
 */
package com.cyvovan.kongqueyun.model;

import java.util.Collection;

public class ConsumerMainModel {
	private Collection<ConsumerModel> list;// 列表
	private String page;// 总页数

	public Collection<ConsumerModel> getList() {
		return list;
	}

	public void setList(Collection<ConsumerModel> list) {
		this.list = list;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public ConsumerMainModel(Collection<ConsumerModel> list, String page) {
		super();
		this.list = list;
		this.page = page;
	}

	public ConsumerMainModel() {
		super();
	}

	@Override
	public String toString() {
		return "ConsumerMainModel [list=" + list + ", page=" + page + "]";
	}

}
