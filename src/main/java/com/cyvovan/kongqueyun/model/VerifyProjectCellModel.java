package com.cyvovan.kongqueyun.model;

/**
 * 验证项目: 项目名称, 价格, 日期.
 */
public class VerifyProjectCellModel {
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
