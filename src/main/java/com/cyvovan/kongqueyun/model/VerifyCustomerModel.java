/*
 * Holds a pending-review total and a list of pending customers. count is a separate string, and
 * nothing checks it against the size of the list.
 */
package com.cyvovan.kongqueyun.model;

import java.util.Collection;

public class VerifyCustomerModel {
	private String count;// 待审核总数
	private Collection<VerifyCustomerCellModel> client_list;// 待审核顾客列表

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public Collection<VerifyCustomerCellModel> getClient_list() {
		return client_list;
	}

	public void setClient_list(
			Collection<VerifyCustomerCellModel> client_list) {
		this.client_list = client_list;
	}

	/**
	 * Stores the given collection reference directly, so later changes to that collection show
	 * through getClient_list.
	 */
	public VerifyCustomerModel(String count,
			Collection<VerifyCustomerCellModel> client_list) {
		super();
		this.count = count;
		this.client_list = client_list;
	}

	public VerifyCustomerModel() {
		super();
	}

	@Override
	public String toString() {
		return "VerifyCustomerModel [count=" + count + ", client_list="
				+ client_list + "]";
	}
	
}
