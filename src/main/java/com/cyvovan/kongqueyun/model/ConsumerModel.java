/*
 * Three string fields exposed through getters only; no setters or constructor are defined.
 */
package com.cyvovan.kongqueyun.model;

/**
 * 消费记录: 项目名, 价格, 日期
 */
public class ConsumerModel {
	private String name;
	private String price;
	private String date;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getDate() {
		return date;
	}
}
