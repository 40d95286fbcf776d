package com.cyvovan.kongqueyun.model;

import java.util.List;

/**
 * page is a string and must be parsed before comparing it with a page index.
 */
public class ConsumerMainModel {
	private List<ConsumerModel> list;// 列表
	private String page;// 总页数

	public List<ConsumerModel> getList() {
		return list;
	}

	public void setList(List<ConsumerModel> list) {
		this.list = list;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	/**
	 * Stores list by reference and accepts null.
	 */
	public ConsumerMainModel(List<ConsumerModel> list, String page) {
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
