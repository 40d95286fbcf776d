/*
 * Shows the about page in a WebView. The address comes from HttpHelper's aboutUrl, and the view is
 * set up with JavaScript, a wide viewport and overview mode before loading, so the page is fitted
 * to the screen width.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于随手美发
 */
public class AboutMeiyaFragment extends SubFragment {

	@ViewInject(R.id.web)
	private WebView web;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View v = inflater.inflate(R.layout.fragment_mine_setting_about, null);
		title ="关于随手美发";
		return v;
	}

	@Override
	protected void initData() {
		super.initData();
		String url = HttpHelper.getInstance().aboutUrl();
		System.out.println(url);
		// The settings are applied before loadUrl, so the first load already uses them.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.loadUrl(url);
	}
}
