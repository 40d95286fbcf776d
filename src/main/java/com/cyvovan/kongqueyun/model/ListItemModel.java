package com.cyvovan.kongqueyun.model;

/**
 * 自定义适配器使用的数据bean
 * */
public class ListItemModel {

	/***
	 * 显示的icon的id
	 */
	public int icon;
	
	/***
	 * 小项的主显示的text
	 */
	public String title;
	
	/***
	 * 小项的小text
	 */
	public String tag;
	
	/***
	 * 小项的badge
	 */
	public String badge;

}
