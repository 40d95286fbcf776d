/*
 * Promotion screen that shows the user's spread link in a WebView and lets the user share it to
 * QQ, WeChat and WeChat Moments. initData loads the page, registers the platform handlers, reads
 * the current user from the local database and builds one share content per platform from the
 * user's name, head icon and the spread link. These contents are set on mController. The right
 * navigation button opens the share panel, and the result of each share is reported as an
 * analytics event. Page timing is reported between onResume and onPause.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.UserModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Map;

public class ShareFragment extends SuperFragment {

	@ViewInject(R.id.web)
	private WebView web;

	private static final String TAG = "ShareFragment";

	private UserModel userM;

	/**
	 * Share controller that initData uses to set the per-platform contents and initUMengCount uses
	 * to open the panel.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		title = "分享推广";
		// Inflates the about-screen layout; web is injected from its R.id.web view.
		View v = inflater.inflate(R.layout.fragment_mine_setting_about, null);
		return v;
	}

	@Override
	protected void initData() {
		super.initData();
		String url = HttpHelper.getInstance().spreadLink();
		// JavaScript is enabled for the loaded page, and wide viewport plus overview mode scale a
		// desktop-width page down to fit the screen.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.loadUrl(url);
		// Platform handlers are registered here, before any share content is set or the panel is
		// opened.
		initUMengShare();
		try {
			// Reads the signed-in user so the share text and image can use their name and head
			// icon.
			userM = db.findById(UserModel.class,
					ResHelper.getInstance(getActivity()).getUserid());
		} catch (DbException e) {
			e.printStackTrace();
		}

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent
				.setShareContent("我是宇宙无敌酷炫发型师" + userM.getName() + "，来这预约我就可以享优惠，快来吧！");
		qqShareContent.setTargetUrl(HttpHelper.getInstance().spreadLink());
		qqShareContent.setShareImage(new UMImage(getActivity(), HttpHelper
				.genUrl(userM.getHead_ico())));
		mController.setShareMedia(qqShareContent);

		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent
				.setShareContent("我是宇宙无敌酷炫发型师" + userM.getName() + "，来这预约我就可以享优惠，快来吧！");
		weixinContent.setTargetUrl(HttpHelper.getInstance().spreadLink());
		weixinContent.setShareImage(new UMImage(getActivity(), HttpHelper
				.genUrl(userM.getHead_ico())));
		mController.setShareMedia(weixinContent);

		// 朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		// Unlike the QQ and WeChat contents, the Moments text also has the link appended to it, on
		// top of the target URL.
		circleMedia.setShareContent("我是宇宙无敌酷炫发型师" + userM.getName()
				+ "，来这预约我就可以享优惠，快来吧！" + HttpHelper.getInstance().spreadLink());
		circleMedia.setShareImage(new UMImage(getActivity(), HttpHelper
				.genUrl(userM.getHead_ico())));
		circleMedia.setTargetUrl(HttpHelper.getInstance().spreadLink());
		mController.setShareMedia(circleMedia);
		Map<String, SnsPlatform> map = mController.getConfig()
				.getPlatformMap();
		// Removes the collected and delete entries from the platform map so they are not offered
		// in the share panel.
		map.remove("collected");
		map.remove("delete");
		// 显示左侧返回按钮
		showBackItem();
		setRightBarItem(R.drawable.share_icon);
		// 右边按钮点击打开分享面板
		showRightBarItem(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// forward_aboutus is logged on every tap, before the panel opens, whether or not a
				// share follows.
				MobclickAgent.onEvent(getActivity(), "forward_aboutus");
				initUMengCount();
			}
		});
	}

	@Override
	public void setNavigationBar() {
		super.setNavigationBar();
		// 隐藏tabbar
		setTabBarHidden(true);
	}

	// 第三方平台的分享功能，添加微信和QQ
	private void initUMengShare() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(getActivity(),
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// Both WeChat handlers use the same credentials; setToCircle marks this second one as the
		// Moments target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加qq平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// 添加新浪sso授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	// 第三方平台统计
	private void initUMengCount() {
		// Opens the share panel. Each successful share is counted per platform.
		mController.openShare(getActivity(), new SocializeListeners.SnsPostListener() {

			// Nothing is done when a share starts; only the result in onComplete is used.
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				// An event is logged only for a successful share (status 200) to this platform.
				// WEIXIN maps to "forward_weichat_fri" and WEIXIN_CIRCLE maps to "forward_weichat".
				if (stCode != 200) {
					return;
				}
				if (platform == SHARE_MEDIA.QQ) {
					MobclickAgent.onEvent(getActivity(), "forward_QQ");
				}
				if (platform == SHARE_MEDIA.WEIXIN) {
					MobclickAgent.onEvent(getActivity(), "forward_weichat_fri");
				}
				if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
					MobclickAgent.onEvent(getActivity(), "forward_weichat");
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ShareFragment.TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ShareFragment.TAG);
	}
}
