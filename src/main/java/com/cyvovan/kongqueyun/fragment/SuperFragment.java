/*
 * Base fragment that ties each screen to its hosting NavigationActivity and drives that activity's
 * shared title, tab bar, left and right bar items and fragment stack. initData runs the parent's
 * setup, then caches the activity, opens a DbUtils database on it and calls setNavigationBar,
 * which subclasses override to change the bar. Every bar, push and pop helper dereferences the
 * activity field, so none of them may run before initData has set it. The title field is read
 * inside setNavigationBar, so a subclass must assign it before that call.
 */
package com.cyvovan.kongqueyun.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvovan.kongqueyun.IFragment;
import com.cyvovan.kongqueyun.NavigationActivity;
import com.lidroid.xutils.DbUtils;

abstract public class SuperFragment extends IFragment {
	public  String title = "";
	public DbUtils db;
	public NavigationActivity activity;
	@Override
	protected void initData() {
		super.initData();
		// The cast fails if the fragment is hosted by any other activity type.
		activity = (NavigationActivity) getActivity();
		db = DbUtils.create(activity);
		// Runs last, because it needs both the activity and any title the subclass has set.
		setNavigationBar();
	}
	public void setNavigationBar() {
		setTabBarHidden(false);
		setFragmentTitle(title);
		setLeftBarItemHidden(true);
		setRightBarItemHidden(true);
	}
	public void setTabBarHidden(Boolean hide) {
		activity.setTabBarHidden(hide);
	}
	public void setFragmentTitle(String title) {
		activity.setActivityTitle(title);
	}
	public void setFragmentTitle(View view) {
		activity.setActivityTitle(view);
	}

	public void hideKeyBoard(){
		// Does nothing unless there is a focused view that is attached to a window.
		if (activity != null && activity.getCurrentFocus() != null &&
				activity.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void pushFragment(SuperFragment fromFragment, SuperFragment toFragment) {
		activity.pushFragment(0, fromFragment, toFragment);
	}

	public void popFragment() {
		// The keyboard is hidden while this screen's focused view is still current, before the
		// pop.
		hideKeyBoard();
		activity.popFragment();
	}

	public void setLeftBarItemHidden(Boolean hide) {
		activity.setLeftBarItemHidden(hide);
	}

	public void setRightBarItemHidden(Boolean hide) {
		activity.setRightBarItemHidden(hide);
	}

	public void showBackItem() {
		setLeftBarItemHidden(false);
		// The default back action pops this fragment; use the overload to supply another action.
		activity.leftBarItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				popFragment();
			}
		});
	}

	public void showBackItem(View.OnClickListener clickListener) {
		setLeftBarItemHidden(false);
		activity.leftBarItem.setOnClickListener(clickListener);
	}

	public void showRightBarItem(View.OnClickListener clickListener) {
		setRightBarItemHidden(false);
		activity.rightBarItem.setOnClickListener(clickListener);
	}

	public void setRightBarItem(int drawable) {
		// The text is cleared so that only the right-hand drawable shows.
		activity.rightBarItem.setText("");
		activity.rightBarItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
	}
	public void setRightBarItem(String title) {
		activity.rightBarItem.setText(title);
		// The drawables are cleared so that only the text shows.
		activity.rightBarItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
	}

}
