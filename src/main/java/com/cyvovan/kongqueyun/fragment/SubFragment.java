/*
 * Base for pushed screens: shows a back button that pops, and hides the tab bar.
 */
package com.cyvovan.kongqueyun.fragment;

/**
 * Fragment基类
 */
abstract public class SubFragment extends SuperFragment {
	@Override
	public void setNavigationBar() {
		super.setNavigationBar();
		showBackItem();
		setTabBarHidden(true);
	}
}
