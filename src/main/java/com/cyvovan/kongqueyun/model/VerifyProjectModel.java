/*
 * Wraps one page of project review cells with a pending-review total and a page value; everything
 * except the list is text. Instances come from the three-argument constructor or from the empty
 * one followed by setters.
 */
package com.cyvovan.kongqueyun.model;

import java.util.Collection;

public class VerifyProjectModel {
	private String count;// 待审核总数
	private String page;// 页码
	private Collection<VerifyProjectCellModel> service_list;// 项目cell列表

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public Collection<VerifyProjectCellModel> getService_list() {
		return service_list;
	}

	public void setService_list(
			Collection<VerifyProjectCellModel> service_list) {
		this.service_list = service_list;
	}

	/**
	 * Arguments go in as count, page, list; both leading values are Strings, so swapping them
	 * compiles unnoticed. The collection is stored by reference, not copied.
	 */
	public VerifyProjectModel(String count, String page,
			Collection<VerifyProjectCellModel> service_list) {
		super();
		this.count = count;
		this.page = page;
		this.service_list = service_list;
	}

	public VerifyProjectModel() {
		super();
	}

	@Override
	public String toString() {
		return "VerifyProjectModel [count=" + count + ", page=" + page
				+ ", service_list=" + service_list + "]";
	}

}
