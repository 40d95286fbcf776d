/*
 * Settings screen with three rows that push the about, change-password and feedback screens, plus
 * an exit action that logs the user out. Logging out removes the user row from the local database,
 * blanks the stored alias, user id, token and login id, broadcasts MESSAGE.TOKEN_INVALID and
 * finishes the host activity. Page-view timing is reported to the analytics agent between onResume
 * and onPause.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.constant.MESSAGE;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.UserModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class SettingFragment extends SubFragment {

	@ViewInject(R.id.aboutMeiya)
	private RelativeLayout aboutMeiya;

	@ViewInject(R.id.changePass)
	private RelativeLayout changePass;

	@ViewInject(R.id.submitAdvice)
	private RelativeLayout submitAdvice;

	@ViewInject(R.id.tv_exit)
	private TextView tv_exit;

	private View mFragmentView;

	/**
	 * Page name passed to MobclickAgent. onPageStart and onPageEnd must use the same value so the
	 * two calls pair up.
	 */
	private static final String TAG = "SettingFragment";

	@OnClick(R.id.aboutMeiya)
	private void doClickMeiya(View view) {
		gotoAboutMeiYa();
		MobclickAgent.onEvent(getActivity(), "aboutus");
	}

	@OnClick(R.id.changePass)
	private void doChangePass(View view) {
		gotoChangePass();
	}

	@OnClick(R.id.submitAdvice)
	private void doSubmitAdvice(View view) {
		gotoSubmitAdvice();
	}

	@OnClick(R.id.tv_exit)
	private void doExit(View view) {
		// The stored keys are cleared even if deleteById throws. The broadcast and finish below
		// still run.
		try {
			// This must run before USER_ID is blanked below, because the row is deleted by the id
			// that ResHelper still holds at this point.
			db.deleteById(UserModel.class,
					ResHelper.getInstance(getActivity()).getUserid());
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Writing empty strings over these keys is how the stored session is cleared, and each key
		// is written separately.
		ResHelper.getInstance(activity).setValueForKey("", ResHelper.ALIAS);
		ResHelper.getInstance(activity).setValueForKey("", ResHelper.USER_ID);
		ResHelper.getInstance(activity).setValueForKey("", ResHelper.TOKEN);
		ResHelper.getInstance(activity).setValueForKey("", ResHelper.USER_LOGIN_ID);
		// The broadcast carries no extras; only its action marks the logout.
		Intent intent = new Intent(MESSAGE.TOKEN_INVALID);
		activity.sendBroadcast(intent);
		getActivity().finish();
	}

	@Override
	@SuppressLint("InflateParams")
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		mFragmentView = inflater.inflate(R.layout.fragment_mine_setting, null);
		title = "设置";
		return mFragmentView;
	}

	@Override
	protected void initData() {
		super.initData();
	}

	private void gotoSubmitAdvice() {
		pushFragment(this, new SubmitAdviceFragment());
	}

	private void gotoChangePass() {
		pushFragment(this, new ChangePassFragment());
	}

	private void gotoAboutMeiYa() {
		pushFragment(this, new AboutMeiyaFragment());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SettingFragment.TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SettingFragment.TAG);
	}
}
