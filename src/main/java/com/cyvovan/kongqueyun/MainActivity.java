/*
 * Hosts a bottom tab bar of four tabs (score, customer, groups, mine), each with its own content
 * container, and keeps one root fragment per tab in that container. initData reads the tab labels
 * and the starting index from the intent. initWidget then builds the tabs from those labels and
 * shows the starting tab, so it relies on initData having run first. Each label is both the tab's
 * tag and its root fragment's tag: onTabChanged maps it to an index and a container, and updateTab
 * creates or refreshes the fragment. mCurrentTab, kept in step by onTabChanged, routes
 * pushFragment into the selected tab's container and picks the tab that popFragment refreshes.
 */
package com.cyvovan.kongqueyun;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvovan.kongqueyun.constant.MESSAGE;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.fragment.customer.CustomerFragment;
import com.cyvovan.kongqueyun.fragment.group.GroupFragment;
import com.cyvovan.kongqueyun.fragment.mine.MineFragment;
import com.cyvovan.kongqueyun.fragment.score.ScoreFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MainActivity extends NavigationActivity implements
		TabHost.OnTabChangeListener {
	@ViewInject(android.R.id.tabhost)
	public TabHost mTabHost;

	/**
	 * Index 0 to 3 of the selected tab, in the same order as tabIds and as the tabs are added.
	 */
	private int mCurrentTab;

	private String[] tabIds;

	private String scoreLabel;
	private String customerLabel;
	private String groupsLabel;
	private String mineLabel;

	/**
	 * When the token-invalid broadcast registered below arrives, starts LoginActivity with
	 * CLEAR_TOP and NEW_TASK set, so activities above an existing LoginActivity in the task are
	 * closed.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(MainActivity.this, LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public void setContent() {
		View view = inFlater.inflate(R.layout.activity_main, null);
		this.navigationContent.addView(view);
		// Binds the @ViewInject fields, such as mTabHost, from the inflated layout; initWidget
		// needs mTabHost to be set.
		ViewUtils.inject(this, view);
	}

	@Override
	public void initData() {
		super.initData();
		// The extra must be 0 to 3, since initWidget uses it to index tabIds; without the extra,
		// the score tab opens.
		mCurrentTab = getIntent().getIntExtra("show_item_index", 0);

		scoreLabel = getResources().getString(R.string.score_label);
		customerLabel = getResources().getString(R.string.customer_label);
		groupsLabel = getResources().getString(R.string.groups_label);
		mineLabel = getResources().getString(R.string.mine_label);

		// The index order matches setupTabs and the indices set in onTabChanged, so tabIds[i] is
		// the tag of tab i.
		tabIds = new String[] { scoreLabel, customerLabel, groupsLabel,
				mineLabel };
	}

	@Override
	public void initWidget() {
		super.initWidget();

		setupTabs();
		// The listener is attached only after the tabs are added, so adding them does not run
		// onTabChanged.
		// 设置底部选中的默认选项
		mTabHost.setCurrentTab(mCurrentTab);
		mTabHost.setOnTabChangedListener(this);
		// 加载默认选中的选项菜单, into that tab's container
		onTabChanged(tabIds[mCurrentTab]);
	}

	private void setupTabs() {
		mTabHost.setup(); // you must call this before adding your tabs!
		mTabHost.addTab(newTab(scoreLabel, R.id.score_tab));
		mTabHost.addTab(newTab(customerLabel, R.id.customer_tab));
		mTabHost.addTab(newTab(groupsLabel, R.id.group_tab));
		mTabHost.addTab(newTab(mineLabel, R.id.mine_tab));
	}

	@SuppressLint("InflateParams")
	private TabHost.TabSpec newTab(String tabId, int tabContentId) {
		View barItem = LayoutInflater.from(this).inflate(R.layout.tabbaritem,
				null);
		TextView titleTxtView = (TextView) barItem.findViewById(R.id.title);
		titleTxtView.setText(tabId);

		// Picks the icon selector by label; if two labels were equal, both tabs would take the
		// icon of the first matching branch.
		if (scoreLabel.equals(tabId)) {
			titleTxtView
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.baritem_score_icon_selector, 0, 0);
		} else if (customerLabel.equals(tabId)) {
			titleTxtView
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.baritem_customer_icon_selector, 0, 0);
		} else if (groupsLabel.equals(tabId)) {
			titleTxtView
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.baritem_groups_icon_selector, 0, 0);
		} else if (mineLabel.equals(tabId)) {
			titleTxtView
					.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.baritem_mine_icon_selector, 0, 0);
		}

		// The label is the tab tag that onTabChanged receives and that updateTab uses as the
		// fragment tag.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabId);
		tabSpec.setIndicator(barItem);
		// The tab's container id, where updateTab and pushFragment place fragments.
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		// mCurrentTab is set before updateTab because updateTab switches on it to pick the
		// fragment class; a tag that matches no label changes nothing.
		if (scoreLabel.equals(tabId)) {
			mCurrentTab = 0;
			updateTab(tabId, R.id.score_tab);
		} else if (customerLabel.equals(tabId)) {
			mCurrentTab = 1;
			updateTab(tabId, R.id.customer_tab);
		} else if (groupsLabel.equals(tabId)) {
			mCurrentTab = 2;
			updateTab(tabId, R.id.group_tab);
		} else if (mineLabel.equals(tabId)) {
			mCurrentTab = 3;
			updateTab(tabId, R.id.mine_tab);
		}
	}

	/**
	 * On the first visit, creates the tab's root fragment, tagged with the label. Later visits
	 * refresh the existing fragment instead of recreating it, so its state is kept. A fragment the
	 * system restores has no view yet; it sets up its bar and data when its view is built.
	 */
	private void updateTab(String tabId, int root) {
		FragmentManager fm = getSupportFragmentManager();
		SuperFragment fragment = (SuperFragment) fm.findFragmentByTag(tabId);
		// Example: the first visit to the customer tab finds no fragment tagged with its label, so
		// mCurrentTab 1 yields a new CustomerFragment in R.id.customer_tab.
		if (fragment == null) {
			switch (mCurrentTab) {
			case 0:
				fragment = new ScoreFragment();
				break;
			case 1:
				fragment = new CustomerFragment();
				break;
			case 2:
				fragment = new GroupFragment();
				break;
			case 3:
				fragment = new MineFragment();
				break;
			default:
				break;
			}
			if (fragment != null)
				fm.beginTransaction().replace(root, fragment, tabId).commit();
		} else if (fragment.getView() != null) {
			fragment.setNavigationBar();
			fragment.reloadView();
		}
	}

	@Override
	public void pushFragment(int root, SuperFragment fromFragment,
			SuperFragment toFragment) {
		// The root argument is ignored and the container follows the selected tab, so with the
		// groups tab selected every push goes to R.id.group_tab.
		switch (mCurrentTab) {
		case 0:
			super.pushFragment(R.id.score_tab, fromFragment, toFragment);
			break;
		case 1:
			super.pushFragment(R.id.customer_tab, fromFragment, toFragment);
			break;
		case 2:
			super.pushFragment(R.id.group_tab, fromFragment, toFragment);
			break;
		case 3:
			super.pushFragment(R.id.mine_tab, fromFragment, toFragment);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean popFragment() {
		boolean suc = super.popFragment();
		if (suc) {
			// 回退栈中的Fragment不超过一个时，刷新当前选中的标签页
			FragmentManager fm = getSupportFragmentManager();
			// The base class refreshes the revealed fragment only when more than one entry was
			// counted, so this branch covers the return to the tab's root fragment.
			if (fm.getBackStackEntryCount() <= 1) {
				onTabChanged(tabIds[mCurrentTab]);
			}
		}
		return suc;
	}

	@Override
	public void registerBroadcast() {
		super.registerBroadcast();
		// Must be paired with unRegisterBroadcast, which unregisters this same receiver.
		registerReceiver(mMessageReceiver, new IntentFilter(MESSAGE.TOKEN_INVALID));
	}

	@Override
	public void unRegisterBroadcast() {
		super.unRegisterBroadcast();
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void setTabBarHidden(Boolean hide) {
		// GONE removes the tab bar from the layout, so the tab content can take its space.
		if (!hide) {
			mTabHost.getTabWidget().setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().setVisibility(View.GONE);
		}
	}
}
