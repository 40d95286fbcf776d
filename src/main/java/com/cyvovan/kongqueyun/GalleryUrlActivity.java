/*
 * Full-screen image gallery: it turns the image paths passed in the starting intent into full
 * URLs, feeds them to a swipeable pager and opens on the requested page. The back key simply
 * closes it.
 */
package com.cyvovan.kongqueyun;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvovan.kongqueyun.helper.HttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class GalleryUrlActivity extends Activity {

	private String urls[];
	private GalleryViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		String[] tabTwoUrls = getIntent().getStringArrayExtra("TABTWOURL");
		String[] img_urls = getIntent().getStringArrayExtra("IMG_URL");
		// The TABTWOURL array takes priority, and IMG_URL is read only when TABTWOURL is absent.
		// Each entry is trimmed before HttpHelper.genUrl builds its URL.
		if (tabTwoUrls != null) {
			urls = new String[tabTwoUrls.length];
			for (int i = 0; i < tabTwoUrls.length; i++) {
				urls[i] = HttpHelper.genUrl(tabTwoUrls[i].trim());
			}
		} else if (img_urls != null) {
			urls = new String[img_urls.length];
			for (int i = 0; i < img_urls.length; i++) {
				urls[i] = HttpHelper.genUrl(img_urls[i].trim());
			}
		}

		List<String> items = new ArrayList<String>();
		Collections.addAll(items, urls);
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps up to three pages on each side of the current one alive, so nearby images stay
		// loaded while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		// Without a CURRENT_ITEM extra the gallery opens on the first image.
		int item = getIntent().getIntExtra("CURRENT_ITEM", 0);
		mViewPager.setCurrentItem(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first press counts; repeated events from a held key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}
}
