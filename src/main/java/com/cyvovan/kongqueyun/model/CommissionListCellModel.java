/*
 * Holds one commission record as four strings: a contact code, an amount, a profit share and a
 * date. None of the values is parsed or checked, so numbers and dates stay in whatever text form
 * they were given.
 */
package com.cyvovan.kongqueyun.model;

public class CommissionListCellModel {
	private String sales_code;// 联系方式
	private String price;// 金额
	private String fenyong;// 分润
	private String date;// 日期

	public String getSales_code() {
		return sales_code;
	}

	public void setSales_code(String sales_code) {
		this.sales_code = sales_code;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFenyong() {
		return fenyong;
	}

	public void setFenyong(String fenyong) {
		this.fenyong = fenyong;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Assigns in the order contact, amount, share, date; all four are Strings, so swapping price
	 * and fenyong compiles without error.
	 */
	public CommissionListCellModel(String sales_code, String price,
			String fenyong, String date) {
		super();
		this.sales_code = sales_code;
		this.price = price;
		this.fenyong = fenyong;
		this.date = date;
	}

	public CommissionListCellModel() {
		super();
	}

	@Override
	public String toString() {
		return "CommissionListCellModel [sales_code=" + sales_code + ", price="
				+ price + ", fenyong=" + fenyong + ", date=" + date + "]";
	}

}
