/*
 * Three setup hooks an activity implements: root view, data, widgets.
 */
package com.cyvovan.kongqueyun;

public interface ActivityInterface {
	public void setRootView();
	public void initData();
	public void initWidget();
}
