/*
 * Base activity with a shared top bar (left image, right text, title area) over a content area.
 * setRootView builds that shell and then calls setContent, which subclasses override to add their
 * own layout into navigationContent. Fragments are stacked with pushFragment, each tagged and
 * named in the back stack by its class name, and popFragment relies on that naming to find and
 * refresh the fragment it reveals. The back key pops a fragment first and falls back to default
 * handling only when the back stack is empty.
 */
package com.cyvovan.kongqueyun;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.umeng.message.PushAgent;

/**
 * 部分通用处理的Activity
 * 
 */
public class NavigationActivity extends IFragmentActivity {
	public LinearLayout navigationContent;
	public RelativeLayout navigationBar;
	public ImageView leftBarItem;
	public TextView rightBarItem;
	public LayoutInflater inFlater;
	public LinearLayout mTitleView;

	protected ResHelper resHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PushAgent.getInstance(getApplicationContext()).onAppStart();
	}

	@Override
	public void setRootView() {
		// Must run before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navgation);
		inFlater = LayoutInflater.from(this);
		navigationContent = (LinearLayout) findViewById(R.id.navigation_content);
		navigationBar = (RelativeLayout) findViewById(R.id.navigation_bar);
		leftBarItem = (ImageView) findViewById(R.id.leftbaritem);
		rightBarItem = (TextView) findViewById(R.id.rightbaritem);
		mTitleView = (LinearLayout) findViewById(R.id.titleView);

		// Runs last so subclasses find inFlater and navigationContent already set.
		setContent();
	}

	public void setContent() {

	}

	@Override
	public void initWidget() {

	}

	@Override
	public void initData() {
		super.initData();

		resHelper = ResHelper.getInstance(getApplicationContext());
        PushAgent.getInstance(getApplicationContext()).onAppStart();
	}

	@Override
	public void registerBroadcast() {
		super.registerBroadcast();
	}

	@Override
	public void unRegisterBroadcast() {
		super.unRegisterBroadcast();
	}

	@SuppressLint("InflateParams")
	public void setActivityTitle(String title) {
		// Drops the previous title so the bar shows only the new one.
		mTitleView.removeAllViewsInLayout();
		View view = inFlater.inflate(R.layout.text_title_view, null);
		view.setLayoutParams(new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT));
		TextView textView = (TextView) view
				.findViewById(R.id.activity_title_textview);
		textView.setText(title);
		textView.setGravity(Gravity.CENTER);

		mTitleView.addView(view);
	}

	public void setActivityTitle(View view) {
		mTitleView.removeAllViewsInLayout();
		mTitleView.addView(view);
	}

	public void setLeftBarItemHidden(Boolean hide) {
		// INVISIBLE keeps the item's space in the bar layout.
		leftBarItem.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
	}

	public void setRightBarItemHidden(Boolean hide) {
		rightBarItem.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
	}

	public void pushFragment(int root, SuperFragment fromFragment,
			SuperFragment toFragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The slide animation is set only when there is a fragment to slide away from.
		if (fromFragment != null) {
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
		}

		if (fromFragment == null) {
			// The class name is both tag and back-stack name; two instances of one class share it,
			// so a lookup by that name can't tell them apart.
			ft.add(root, toFragment, toFragment.getClass().getName())
					.addToBackStack(toFragment.getClass().getName()).commit();
		} else {
			// Hiding instead of replacing keeps the previous fragment and its view alive
			// underneath.
			ft.add(root, toFragment, toFragment.getClass().getName())
					.hide(fromFragment)
					.addToBackStack(toFragment.getClass().getName()).commit();
		}
	}

	public boolean popFragment() {
		boolean isPop = true;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.push_right_out, R.anim.push_right_in);

		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			ft.commit();

			// 显示回退到的Fragment
			if (fm.getBackStackEntryCount() > 1) {
				// popBackStack is asynchronous, so the count still includes the popped entry; with
				// entries A, B, C the count is 3, and index 1 gives B, the fragment now shown.
				String entryName = fm.getBackStackEntryAt(
						fm.getBackStackEntryCount() - 2).getName();
				SuperFragment fragment = (SuperFragment) fm
						.findFragmentByTag(entryName);

				fragment.setNavigationBar();
				fragment.reloadView();
			}
		} else {
			// An empty back stack returns false, so onKeyDown passes the key on.
			isPop = false;
		}

		return isPop;
	}

	public void setTabBarHidden(Boolean hide) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isPop = popFragment();

			if (isPop) {
				// After a pop, super.onKeyDown is skipped so the default back handling does not
				// run.
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
