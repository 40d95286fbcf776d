/*
 * A local photo picker built in one FrameLayout: the folder list fills root, and opening a folder
 * lays an image grid over it, which back removes. Folders come from MediaStore, grouped by bucket
 * name with the newest photos first. Tapped photos collect as paths in selected. In single mode
 * the first tap hands them to the listener; otherwise the right bar button does, once at least one
 * photo is picked. The caller sets allowMultiSelect, maxSelectNum and, through
 * setSelectedListener, the listener before any photo is picked.
 */
package com.cyvovan.kongqueyun.utils.lib.photo;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.model.ImageBucket;
import com.cyvovan.kongqueyun.model.ImageItem;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地相册：先列出相片文件夹，点开后在网格里选择相片（最多 maxSelectNum 张，单选时点一张即完成），
 * 把所选文件路径交给 PhotoSelectListener
 */
@SuppressLint("InflateParams")
public class GalleryFragment extends SubFragment {

	/**
	 * When false, one tap ends the pick and the grid hides its check marks.
	 */
	public boolean allowMultiSelect = true;
	/**
	 * Applies in multi mode only; it also appears as the denominator of the done button text.
	 */
	public int maxSelectNum = 9;
	private PhotoSelectListener listener;

	@ViewInject(R.id.lv_gallery)
	private ListView lv_gallery;
	private FrameLayout root;
	/**
	 * Non-null exactly while a folder's grid is on screen; back uses it to choose between closing
	 * the grid and leaving.
	 */
	private View imageGrid;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Paths in the order tapped; cleared when back closes the grid, so picks do not carry from one
	 * folder to the next.
	 */
	private List<String> selected = new ArrayList<String>();

	public void setSelectedListener(PhotoSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		title = "相册";
		root = (FrameLayout) inflater.inflate(R.layout.fragment_group_gallery, null);
		return root;
	}

	@Override
	protected void initData() {
		super.initData();
		// Loaded before the adapter is set, and nothing later changes buckets, so the folder list
		// is fixed for the life of this fragment.
		loadBuckets();
		lv_gallery.setAdapter(new BucketAdapter());
		lv_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showImages(buckets.get(position));
			}
		});
	}

	@Override
	public void setNavigationBar() {
		super.setNavigationBar();
		// 返回：在相片网格时回到文件夹列表
		showBackItem(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageGrid != null) {
					root.removeView(imageGrid);
					imageGrid = null;
					selected.clear();
					setRightBarItemHidden(true);
				} else {
					popFragment();
				}
			}
		});
	}

	/** 按文件夹分组 MediaStore 里的相片，新的在前 */
	private void loadBuckets() {
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null)
			return;
		// Insertion order is kept, so with rows sorted newest first, each folder sits where its
		// newest photo appears and its photos stay newest first.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			ImageBucket bucket = map.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.imagePath = cursor.getString(0);
			bucket.imageList.add(item);
			// count tracks imageList's size; a bucket is only created for a row that is then added
			// to it, so no bucket is empty, which BucketAdapter relies on for its cover.
			bucket.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}

	private void showImages(final ImageBucket bucket) {
		// ImageItem objects outlive a visit, so flags left from an earlier visit are cleared to
		// match the emptied selected list.
		for (ImageItem item : bucket.imageList)
			item.isSelected = false;
		imageGrid = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_group_imagegrid, null);
		root.addView(imageGrid);
		GridView gv_imggrid = (GridView) imageGrid.findViewById(R.id.gv_imggrid);
		final ImageAdapter adapter = new ImageAdapter(bucket.imageList);
		gv_imggrid.setAdapter(adapter);
		gv_imggrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = bucket.imageList.get(position);
				if (!allowMultiSelect) {
					selected.add(item.imagePath);
					// Hands over the live selected list rather than a copy, unlike the done
					// button.
					listener.doPhotoSelected(selected);
					return;
				}
				// Only adding is blocked at the limit; e.g. with 9 of 9 picked, tapping a checked
				// photo still unchecks it and leaves 8.
				if (!item.isSelected && selected.size() >= maxSelectNum) {
					CommonUtil.displayToast(getActivity(), "最多选择" + maxSelectNum + "张");
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected)
					selected.add(item.imagePath);
				else
					selected.remove(item.imagePath);
				adapter.notifyDataSetChanged();
				// e.g. "完成(3/9)" with three picked; the button hides again when the count falls to
				// 0.
				setRightBarItem("完成(" + selected.size() + "/" + maxSelectNum + ")");
				setRightBarItemHidden(selected.size() == 0);
			}
		});
		showRightBarItem(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy, so later changes to selected do not reach the listener's list.
				listener.doPhotoSelected(new ArrayList<String>(selected));
			}
		});
		setRightBarItemHidden(true);
	}

	private class BucketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gallery_item, parent, false);
			ImageBucket bucket = buckets.get(position);
			// The first photo, which is the newest, serves as the folder cover, loaded at 100x100
			// and center-cropped.
			Picasso.with(getActivity()).load(new File(bucket.imageList.get(0).imagePath))
					.placeholder(R.drawable.pic_default_small).resize(100, 100).centerCrop()
					.into((ImageView) convertView.findViewById(R.id.img_title));
			((TextView) convertView.findViewById(R.id.tv_gallery_name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.tv_gallery_count)).setText(bucket.count + "张");
			return convertView;
		}
	}

	private class ImageAdapter extends BaseAdapter {
		private List<ImageItem> images;

		/**
		 * Keeps the bucket's own list, so flags flipped by the click handler show on the next
		 * redraw.
		 */
		ImageAdapter(List<ImageItem> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_image_select, parent, false);
			ImageItem item = images.get(position);
			Picasso.with(getActivity()).load(new File(item.imagePath)).placeholder(R.drawable.pic_default_small)
					.resize(100, 100).centerCrop().into((ImageView) convertView.findViewById(R.id.image));
			ImageView isselected = (ImageView) convertView.findViewById(R.id.isselected);
			// Check marks are drawn from each item's flag on every bind, so a recycled cell never
			// keeps a stale mark.
			isselected.setVisibility(allowMultiSelect ? View.VISIBLE : View.GONE);
			isselected.setImageResource(item.isSelected ? R.drawable.check : R.drawable.uncheck);
			return convertView;
		}
	}
}
