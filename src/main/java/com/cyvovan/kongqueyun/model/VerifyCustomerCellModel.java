/*
 * Name, total spent and purchase count, all kept as strings and exposed through getters only.
 */
package com.cyvovan.kongqueyun.model;

/**
 * 验证顾客: 姓名, 消费总额, 消费次数.
 */
public class VerifyCustomerCellModel {
	private String name;
	private String sum;
	private String times;

	public String getName() {
		return name;
	}

	public String getSum() {
		return sum;
	}

	public String getTimes() {
		return times;
	}
}
