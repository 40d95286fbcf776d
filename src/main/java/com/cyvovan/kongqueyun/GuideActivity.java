/*
 * Full-screen introduction shown as four swipeable pages with the navigation bar hidden. initData
 * inflates the pages, builds a pager adapter over them and wires the start button on the last
 * page. That button records the GUIDE flag, then opens the main screen when a token and user id
 * are stored, or the login screen otherwise.
 */
package com.cyvovan.kongqueyun;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.cyvovan.kongqueyun.helper.ResHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class GuideActivity extends NavigationActivity {

	@ViewInject(R.id.guide_viewpager)
	private ViewPager viewPager;

	private ArrayList<View> guideList;

	@Override
	public void setRootView() {
		// Window features and the full-screen flag must be set before any content view is
		// installed, which is why they precede super.setRootView().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.setRootView();
		navigationBar.setVisibility(View.GONE);
	}

	@Override
	public void setContent() {
		View view = inFlater.inflate(R.layout.activity_guide, null);
		navigationContent.addView(view);
		// Field injection runs against the inflated guide layout, so viewPager is only usable
		// after this call.
		ViewUtils.inject(this, view);
	}

	@SuppressLint("InflateParams")
	@Override
	public void initData() {
		LayoutInflater lf = LayoutInflater.from(this);
		View view1 = lf.inflate(R.layout.guide_1, null);
		View view2 = lf.inflate(R.layout.guide_2, null);
		View view3 = lf.inflate(R.layout.guide_3, null);
		View view4 = lf.inflate(R.layout.guide_4, null);

		guideList = new ArrayList<View>();
		guideList.add(view1);
		guideList.add(view2);
		guideList.add(view3);
		guideList.add(view4);

		// Only the fourth page carries the start button.
		view4.findViewById(R.id.start_imgview).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is saved before navigating, so it is recorded on either branch.
						resHelper.setValueForKey(true, ResHelper.GUIDE);

						String token = resHelper.getToken();
						String userid = resHelper.getUserid();
						if (TextUtils.isEmpty(token)
								|| TextUtils.isEmpty(userid)) {
							gotoLogin();
						} else {
							gotoMain();
						}
					}
				});

		PagerAdapter pa = new PagerAdapter() {

			@Override
			public int getCount() {
				return guideList.size();
			}

			// getCount equals the list size, so positions never exceed size minus one and the
			// modulo leaves them unchanged, e.g. position 3 with 4 pages stays 3.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(guideList.get(position
						% guideList.size()));
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns each page view itself as its key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(
						guideList.get(position % guideList.size()), 0);

				return guideList.get(position % guideList.size());
			}
		};

		viewPager.setAdapter(pa);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		super.initData();
	}

	public void gotoMain() {
		skipActivity(this, MainActivity.class);
	}

	public void gotoLogin() {
		skipActivity(this, LoginActivity.class);
	}
}
