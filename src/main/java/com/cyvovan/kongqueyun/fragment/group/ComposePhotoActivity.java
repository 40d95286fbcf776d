/*
 * Starts the photo-posting flow inside root_layout. With the "compose" extra true, the single path
 * from the "file" extra goes straight to ComposePhotoFragment. Otherwise a gallery picker allowing
 * up to nine photos comes first, and each chosen photo is shrunk into the external cache dir so
 * the composer gets only those copies. A successful pop that leaves one back-stack entry or fewer
 * finishes the activity.
 */
package com.cyvovan.kongqueyun.fragment.group;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cyvovan.kongqueyun.NavigationActivity;
import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.cyvovan.kongqueyun.utils.RandomUtils;
import com.cyvovan.kongqueyun.utils.lib.photo.GalleryFragment;
import com.cyvovan.kongqueyun.utils.lib.photo.PhotoSelectListener;
import com.lidroid.xutils.ViewUtils;
import com.svenkapudija.imageresizer.operations.ImageResize;
import com.svenkapudija.imageresizer.operations.ResizeMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片，预览，编辑
 */
public class ComposePhotoActivity extends NavigationActivity {

	private static final String TAG = "ComposePhotoActivity";

	@Override
	@SuppressLint("InflateParams")
	public void setContent() {
		View view = inFlater.inflate(R.layout.activity_compose_photo, null);
		navigationContent.addView(view);
		// Injection must follow addView and come before any injected field is used below.
		ViewUtils.inject(this, view);
		// load init photos
		String file = getIntent().getStringExtra("file");
		boolean compose = getIntent().getBooleanExtra("compose", false);

		// load first
		if (compose) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(file);
			ComposePhotoFragment choose = new ComposePhotoFragment(paths);
			pushFragment(R.id.root_layout, null, choose);
		} else {
			fragment = new GalleryFragment();
			fragment.allowMultiSelect = true;
			// Nine matches the tile limit that ComposePhotoFragment keeps for its grid.
			fragment.maxSelectNum = 9;
			pushFragment(R.id.root_layout, null, fragment);
			fragment.setSelectedListener(new PhotoSelectListener() {
				@Override
				public void doPhotoSelected(List<String> paths) {
					// resize these images ,for lower cost:)
					List<String> resizePaths = new ArrayList<String>();
					for (String path : paths) {
						File from = new File(path);
						// The copy gets a random 16-letter name in the cache dir. It is scaled to
						// fit 640×1136 in AUTOMATIC mode and saved at quality 90.
						File to = new File(getExternalCacheDir()+"/"+RandomUtils.getRandomLetters(16));
						CommonUtil.saveBitMap(
								ImageResize.resize(from, 640, 1136, ResizeMode.AUTOMATIC),
								to, 90);
						resizePaths.add(to.getPath());
					}

					ComposePhotoFragment choose = new ComposePhotoFragment(resizePaths);
					// The gallery is passed as fromFragment, so the composer is pushed on top of
					// it.
					pushFragment(R.id.root_layout, fragment, choose);
				}
			});
		}
	}

	private GalleryFragment fragment;

	@Override
	public void pushFragment(int root, SuperFragment fromFragment,
			SuperFragment toFragment) {
		// The root argument is ignored, so every push in this activity targets root_layout.
		super.pushFragment(R.id.root_layout, fromFragment, toFragment);
	}

	/**
	 * things should do for popFragment in this class
	 */
	@Override
	public boolean popFragment() {
		boolean suc = super.popFragment();
		if (suc) {
			FragmentManager fm = getSupportFragmentManager();
			// A count of one or less means the first page is all that is left, so backing out of
			// it closes the activity.
			if (fm.getBackStackEntryCount() <= 1) {
				finish();// at the end of stack
			}
		}
		return suc;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
}
