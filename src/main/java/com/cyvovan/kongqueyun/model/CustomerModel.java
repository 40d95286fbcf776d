/*
 * Holds a customer total as a string together with a collection of CustomerCellModel entries. The
 * total is stored separately, and nothing checks it against the size of the list.
 */
package com.cyvovan.kongqueyun.model;

import java.util.Collection;

public class CustomerModel {
	private String client_total;// 合计顾客人数
	private Collection<CustomerCellModel> client_list;// 顾客列表

	public String getClient_total() {
		return client_total;
	}

	public void setClient_total(String client_total) {
		this.client_total = client_total;
	}

	public Collection<CustomerCellModel> getClient_list() {
		return client_list;
	}

	public void setClient_list(Collection<CustomerCellModel> client_list) {
		this.client_list = client_list;
	}

	public CustomerModel(String client_total,
			Collection<CustomerCellModel> client_list) {
		super();
		this.client_total = client_total;
		this.client_list = client_list;
	}

	public CustomerModel() {
		super();
	}

	/**
	 * Prints client_list through the collection's own toString, so the output depends on each
	 * element's toString.
	 */
	@Override
	public String toString() {
		return "CustomerModel [client_total=" + client_total + ", client_list="
				+ client_list + "]";
	}

}
