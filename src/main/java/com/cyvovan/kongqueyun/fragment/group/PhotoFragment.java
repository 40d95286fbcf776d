/*
 * Pages through the photos being composed, read from static lists in ComposePhotoFragment, and
 * lets the user delete the current one. bitmaps and filePaths must stay index-aligned. The page
 * count comes from filePaths, while each page shows the bitmap at the same index. delete removes
 * both entries at one position before refreshing the compose grid and this pager.
 */
package com.cyvovan.kongqueyun.fragment.group;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 预览正在编辑的相片（ComposePhotoFragment.bitmaps 中 filePaths 对应的部分），可删除当前一张
 */
@SuppressLint("InflateParams")
public class PhotoFragment extends SubFragment {

	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		title = "预览";
		return inflater.inflate(R.layout.fragment_group_photo, null);
	}

	@Override
	protected void initData() {
		super.initData();
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return ComposePhotoFragment.filePaths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// Reporting every page as gone makes the pager rebuild all pages after a delete,
				// so later photos move to their new indices instead of showing stale views.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(getActivity());
				img.setImageBitmap(ComposePhotoFragment.bitmaps.get(position));
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * Both the exit and the confirm button just leave the preview; deletions already applied to
	 * the shared lists stay.
	 */
	@OnClick({ R.id.photo_bt_exit, R.id.photo_bt_enter })
	private void exit(View v) {
		popFragment();
	}

	@OnClick(R.id.photo_bt_del)
	private void delete(View v) {
		int position = viewpager.getCurrentItem();
		// Guards an empty list, where getCurrentItem is 0 but there is nothing to remove.
		if (position >= ComposePhotoFragment.filePaths.size())
			return;
		ComposePhotoFragment.bitmaps.remove(position);
		ComposePhotoFragment.filePaths.remove(position);
		ComposePhotoFragment.adapter.notifyDataSetChanged();
		viewpager.getAdapter().notifyDataSetChanged();
		// With the last photo gone there is no page left to show.
		if (ComposePhotoFragment.filePaths.size() == 0)
			popFragment();
	}
}
