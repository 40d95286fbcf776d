/*
 * Base activity that runs its setup and teardown hooks in a fixed order from onCreate and
 * onDestroy. It also offers helpers that start another activity from a given Activity, optionally
 * adding extras or finishing the caller.
 */
package com.cyvovan.kongqueyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Activity基类: onCreate runs setRootView, initData, initWidget, then registerBroadcast.
 */
public abstract class IFragmentActivity extends FragmentActivity implements ActivityInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootView();
		initData();
		initWidget();
		registerBroadcast();
	}

	@Override
	protected void onDestroy() {
		// Undoes whatever registerBroadcast set up in onCreate, and runs before super.onDestroy.
		unRegisterBroadcast();
		super.onDestroy();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initWidget() {
	}

	public void registerBroadcast() {
	}

	public void unRegisterBroadcast() {
	}

	/** Starts cls and finishes aty. */
	public void skipActivity(Activity aty, Class<?> cls) {
		showActivity(aty, cls);
		aty.finish();
	}

	public void showActivity(Activity aty, Class<?> cls) {
		// Every overload ends in showActivity(Activity, Intent), which calls startActivity on aty,
		// not on this activity.
		showActivity(aty, new Intent(aty, cls));
	}

	public void showActivity(Activity aty, Intent it) {
		aty.startActivity(it);
	}

	public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(aty, cls);
		intent.putExtras(extras);
		showActivity(aty, intent);
	}
}
