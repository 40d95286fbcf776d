/*
 * Hosts a single-select GalleryFragment for choosing a new head icon. The chosen file path is
 * broadcast with the MESSAGE.UPLOAD_HEADER_CROP action in the extra "file", and then the activity
 * closes. Every fragment goes into root_layout, and the activity also finishes when popping leaves
 * at most one back-stack entry.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cyvovan.kongqueyun.NavigationActivity;
import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.constant.MESSAGE;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.utils.lib.photo.GalleryFragment;
import com.cyvovan.kongqueyun.utils.lib.photo.PhotoSelectListener;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class ChangeHeadIconActivity extends NavigationActivity {


	GalleryFragment fragment;
	@Override
	public void setContent() {
		View view=inFlater.inflate(R.layout.activity_compose_photo, null);
		navigationContent.addView(view);
		ViewUtils.inject(this, view);
		
		fragment=new GalleryFragment();
		fragment.allowMultiSelect = false;
		pushFragment(R.id.root_layout, null, fragment);
		
		fragment.setSelectedListener(new PhotoSelectListener() {
			
			@Override
			public void doPhotoSelected(List<String> paths) {
				Intent intent=new Intent(MESSAGE.UPLOAD_HEADER_CROP);
				// Multi-select is off, so only the first path is used.
				intent.putExtra("file", paths.get(0));
				sendBroadcast(intent);
				finish();
			}
		});
	}
	@Override
	public void pushFragment(int root, SuperFragment fromFragment,
			SuperFragment toFragment) {
		// The root argument is ignored, and every push targets R.id.root_layout.
		super.pushFragment(R.id.root_layout, fromFragment, toFragment);
	}
	@Override
	public boolean popFragment() {
		boolean suc=super.popFragment();
		if(suc){
			FragmentManager fm = getSupportFragmentManager();
			// This is checked only after a successful pop, when at most one back-stack entry is
			// left.
			if(fm.getBackStackEntryCount() <= 1) {
				finish(); //回退到根没有Fragment就Finish本Activity
			}
		}
		return suc;
	}
}
