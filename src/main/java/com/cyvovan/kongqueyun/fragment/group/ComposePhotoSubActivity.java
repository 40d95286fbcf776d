/*
 * Lets the user pick more photos for a post being composed, shrinks each one and adds it to the
 * lists that ComposePhotoFragment keeps in static fields. The activity hosts a GalleryFragment
 * that allows multiple picks, capped so the post never holds more than 9 photos. When the pick is
 * done, each photo is resized into a new cache file and the paths are appended to
 * ComposePhotoFragment.filePaths. reloadDatas then decodes bitmaps for only the new paths, puts
 * the trailing add-photo tile back and refreshes the shared adapter, and the activity finishes.
 */
package com.cyvovan.kongqueyun.fragment.group;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cyvovan.kongqueyun.NavigationActivity;
import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.cyvovan.kongqueyun.utils.RandomUtils;
import com.cyvovan.kongqueyun.utils.lib.photo.BitmapCache;
import com.cyvovan.kongqueyun.utils.lib.photo.GalleryFragment;
import com.cyvovan.kongqueyun.utils.lib.photo.PhotoSelectListener;
import com.lidroid.xutils.ViewUtils;
import com.svenkapudija.imageresizer.operations.ImageResize;
import com.svenkapudija.imageresizer.operations.ResizeMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ComposePhotoSubActivity extends NavigationActivity {
	private final static String TAG = "ComposePhotoSubActivity";
	private GalleryFragment fragment;

	@SuppressLint("InflateParams")
	@Override
	public void setContent() {

		View view = inFlater.inflate(R.layout.activity_compose_photo, null);
		navigationContent.addView(view);
		ViewUtils.inject(this, view);

		fragment = new GalleryFragment();
		fragment.allowMultiSelect = true;
		// Caps the total at 9, counting photos already chosen; with 4 already in filePaths, at
		// most 5 more can be picked.
		fragment.maxSelectNum = 9 - ComposePhotoFragment.filePaths.size();

		// The root argument does not matter here, since the override below always uses
		// R.id.root_layout.
		pushFragment(R.id.root_layout, null, fragment);

		fragment.setSelectedListener(new PhotoSelectListener() {

			@Override
			public void doPhotoSelected(List<String> paths) {
				List<String> resizePaths = new ArrayList<String>();
				for (String path : paths) {
					File origin = new File(path);

					// A random 16-letter name in the external cache dir gives each resized copy
					// its own file, and the picked original is left as it is.
					File saveFile = new File(getExternalCacheDir() + "/" + RandomUtils.getRandomLetters(16));
					// Each photo is resized to fit within 640x1136 in AUTOMATIC mode and saved
					// with quality 90, the same settings GroupFragment uses for camera shots.
					CommonUtil
							.saveBitMap(
									ImageResize.resize(origin, 640, 1136,
											ResizeMode.AUTOMATIC), saveFile, 90);

					resizePaths.add(saveFile.getPath());
				}

				// The new paths are appended only after every file is saved, so reloadDatas finds
				// them at the end of filePaths.
				ComposePhotoFragment.filePaths.addAll(resizePaths);

				reloadDatas();

				// Finishes only after the shared lists and the adapter are updated, so the compose
				// screen is current when it shows again.
				finish();
			}
		});
	}

	private void reloadDatas() {
		// priv remove add photo btn
		ComposePhotoFragment.bitmaps.remove(ComposePhotoFragment.bitmaps.size() - 1);

		// Starts at the bitmap count, so only new files are decoded. This assumes bitmaps and
		// filePaths line up index for index; with 3 photos plus the add button and filePaths now
		// 5, indices 3 and 4 are decoded.
		for (int i = ComposePhotoFragment.bitmaps.size(); i < ComposePhotoFragment.filePaths.size(); i++) {
			String path = ComposePhotoFragment.filePaths.get(i);

			try {
				ComposePhotoFragment.bitmaps.add(BitmapCache.revitionImageBigSize(path));
			} catch (IOException e) {
				// An unreadable photo is dropped, so both lists stay in step and it is not sent.
				ComposePhotoFragment.filePaths.remove(i--);
				e.printStackTrace();
			}
		}

		// The add tile is put back only while there are fewer than 9 images; with 9 photos the
		// grid has no add tile.
		if (ComposePhotoFragment.bitmaps.size() < 9) {
			ComposePhotoFragment.bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.add_img_icon));
		}

		ComposePhotoFragment.adapter.notifyDataSetChanged();
	}

	@Override
	public void pushFragment(int root, SuperFragment fromFragment, SuperFragment toFragment) {
		// Ignores the root it is given and always uses R.id.root_layout, the container that
		// setContent inflates.
		super.pushFragment(R.id.root_layout, fromFragment, toFragment);
	}

	@Override
	public boolean popFragment() {
		boolean suc = super.popFragment();
		if (suc) {
			FragmentManager fm = getSupportFragmentManager();
			// After a successful pop, one or zero back-stack entries left means no screen remains
			// to return to, so the whole activity closes.
			if (fm.getBackStackEntryCount() <=1) {
				finish();
			}
		}
		
		return suc;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts analytics page timing under TAG; onPause ends it under the same key.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
