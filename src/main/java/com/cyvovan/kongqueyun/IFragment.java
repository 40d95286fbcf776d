/*
 * Base fragment whose onCreateView runs a fixed sequence on the view from inflaterView: xUtils
 * injection, then onRestoreState when a Bundle came back, then initData and initWidget.
 * onSaveState gets the outgoing Bundle, and every hook is an empty default that subclasses
 * override as needed.
 */
package com.cyvovan.kongqueyun;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;

/**
 * Fragment基类: views and clicks are injected, saved state restored, then initData and
 * initWidget run.
 */
public abstract class IFragment extends Fragment {

	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflaterView(inflater, container, savedInstanceState);
		// Injection comes after inflation and before the hooks, because @ViewInject fields stay
		// null until this call binds them to the view.
		ViewUtils.inject(this, view);
		// On a first creation the Bundle is null and nothing is restored; otherwise saved fields
		// are back in place before initData reads them.
		if (savedInstanceState != null) {
			onRestoreState(savedInstanceState);
		}
		initData();
		initWidget(view);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSaveState(outState);
	}

	protected void initData() {
	}

	protected void initWidget(View parentView) {
	}

	protected void reloadView() {
	}

	protected void onSaveState(Bundle outState) {
	}

	protected void onRestoreState(Bundle savedInstanceState) {
	}
}
