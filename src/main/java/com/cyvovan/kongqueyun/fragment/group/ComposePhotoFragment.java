package com.cyvovan.kongqueyun.fragment.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.baoyz.actionsheet.ActionSheet;
import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.model.GroupInfoModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.cyvovan.kongqueyun.utils.RandomUtils;
import com.cyvovan.kongqueyun.utils.lib.photo.BitmapCache;
import com.google.gson.JsonObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.svenkapudija.imageresizer.operations.ImageResize;
import com.svenkapudija.imageresizer.operations.ResizeMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择图片
 */
@SuppressLint("InflateParams")
public class ComposePhotoFragment extends SubFragment implements
		ActionSheet.ActionSheetListener {

	private static final String TAG = "ComposePhotoFragment";
	public static ChooseAdapter adapter;
	/**
	 * Shared static state: bitmaps holds one bitmap per entry in filePaths, in the same order. While
	 * fewer than nine photos are shown, bitmaps also ends with the add icon.
	 */
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	@ViewInject(R.id.edt_idea)
	private EditText edt_idea;
	@ViewInject(R.id.gv_choose)
	private GridView gv_choose;
	public static List<String> filePaths;
	int width = 70;
	int height = 70;

	/**
	 * Used when the system recreates the page: keeps the shared filePaths list, or starts an empty
	 * one when the process was killed.
	 */
	public ComposePhotoFragment() {
		this(filePaths);
	}

	/**
	 * Replaces the shared filePaths list; a null argument becomes an empty list.
	 */
	public ComposePhotoFragment(List<String> initPaths) {
		filePaths = initPaths;
		if (initPaths == null) {
			filePaths = new ArrayList<String>();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		title = "分享内容";
		View v = inflater.inflate(R.layout.fragment_group_compose, null);
		return v;
	}

	@Override
	protected void initData() {
		super.initData();
		// Seeded with the add icon because reloadDatas always drops the last element first.
		bitmaps.clear();
		bitmaps.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.add_img_icon));
		adapter = new ChooseAdapter(bitmaps, this.getActivity());
		gv_choose.setAdapter(adapter);
		gv_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击最后一项添加照片，点击其他项删除该照片
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tile after the photos is the add icon, shown while fewer than nine photos are.
				if (position == filePaths.size()) {
					gotoAddPhoto();
				} else {
					// Both lists are removed at the same position to keep bitmaps and file paths
					// aligned.
					bitmaps.remove(position);
					filePaths.remove(position);
					reloadDatas();
				}
			}

		});
		reloadDatas();
	}
	
	//重新加载数据
	private void reloadDatas(){
		// Drops the trailing add icon, then decodes only files added since the last reload. For
		// example, 2 photos plus the icon and 3 file paths: the icon is removed, filePaths[2] is
		// decoded, and the icon is appended again.
		bitmaps.remove(bitmaps.size()-1);
		for (int i = bitmaps.size(); i < filePaths.size(); i++) {
			String path = filePaths.get(i);
			try {
				bitmaps.add(BitmapCache.revitionImageBigSize(path));
			} catch (IOException e) {
				// An unreadable photo is dropped, so both lists stay in step and it is not sent.
				filePaths.remove(i--);
				e.printStackTrace();
			}
		}
		// No add tile once nine pictures are shown.
		if (bitmaps.size() < 9) {
			bitmaps.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.add_img_icon));
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void setNavigationBar() {
		super.setNavigationBar();
		setRightBarItem("发送");
		showRightBarItem(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupInfoModel infoM = new GroupInfoModel();
				if (edt_idea.getText() != null) {
					infoM.setContent(edt_idea.getText().toString());
				} else {
					infoM.setContent("");
				}

				// Nothing is sent without at least one image.
				if (filePaths.size() > 0) {
					infoM.setImg_list(filePaths);
					final ProgressDialog dialog = CommonUtil.getprogress(
							activity, "提交中...", true);
					HttpHelper.getInstance().compose(infoM, new MyHttpCallBack(){
						@Override
						public void onJsonRet(JsonObject obj) {
							// The reply's "suc" flag decides success; the activity closes only on
							// success.
							if (obj.get("suc").getAsBoolean()){
								CommonUtil.displayToast(activity, "发布成功");
								activity.finish();
							}else{
								CommonUtil.displayToast(activity, "发布失败");
							}
						}
						@Override
						public void onFinish() {
							// Dismissed in onFinish so the dialog closes on both outcomes.
							if(dialog != null){
								dialog.dismiss();
							}
						}
					});
					MobclickAgent.onEvent(ComposePhotoFragment.this.getActivity(), "compose");
				}
			}
		});
	}

	protected void gotoPhotoFragment() {
		this.pushFragment(this, new PhotoFragment());
	}

	private ActionSheet sheet;

	/**
	 * 跳转到照相，选择相册
	 */
	protected void gotoAddPhoto() {
		sheet = ActionSheet.createBuilder(
				this.getActivity(),
				this.getActivity().getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "手机相册").setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (actionSheet == sheet) {
			if (index == 0) {
				Intent camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Kept in a field because the camera writes there and onActivityResult reads it
				// back under CAMERA_REQUEST_CODE.
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);// create a
																	// file to
																	// save the
																	// image
				camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);// set the
																	// image
																	// file
																	// name

				startActivityForResult(camera, GroupFragment.CAMERA_REQUEST_CODE);
				MobclickAgent.onEvent(this.getActivity(), "compose_camera");
			} else if (index == 1) {
				activity.showActivity(activity, ComposePhotoSubActivity.class);
				MobclickAgent.onEvent(this.getActivity(), "compose_photolib");
			}
		}
	}

	public static final int MEDIA_TYPE_IMAGE = 1;

	private Uri fileUri;

	/** Create a file Uri for saving an image; null when no file can be made */
	private Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/** Create a File for saving an image */
	private File getOutputMediaFile(int type) {
		File mediaStorageDir = activity.getExternalCacheDir();

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				// Returning null leaves fileUri null, and onActivityResult then skips the result.
				Log.d("TAG", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.CHINA).format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".png");
		} else {
			// Only MEDIA_TYPE_IMAGE is supported; other types get null.
			return null;
		}

		return mediaFile;
	}

	/**
	 * 相机返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture adds nothing.
		if (resultCode == Activity.RESULT_CANCELED) {
			// User cancelled the image capture

		} else {
			switch (requestCode) {
			case GroupFragment.CAMERA_REQUEST_CODE:
				if (fileUri != null) {
					String path = fileUri.getPath();

					File from = new File(path);
					// Same resize as the gallery path: fit within 640x1136, quality 90, random
					// cache name. The full-size capture is left in the cache.
					File to = new File(activity.getExternalCacheDir()+"/"+RandomUtils.getRandomLetters(16));
					CommonUtil.saveBitMap(
							ImageResize.resize(from, 640, 1136, ResizeMode.AUTOMATIC),
							to, 90);
					filePaths.add(to.getPath());
					reloadDatas();
				}
				break;
			default:
				break;
			}
		}
	}

	class ChooseAdapter extends BaseAdapter {
		List<Bitmap> bitmaps;
		private Context context;

		public ChooseAdapter(List<Bitmap> bitmaps, Context context) {
			this.bitmaps = bitmaps;
			this.context = context;
		}

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are read by position from bitmaps, so getItem and getItemId go unused.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tab_mine_showzone_imgitem, null);
			}
			ImageView img_mine_showzone_photos = (ImageView) convertView
					.findViewById(R.id.img_mine_showzone_photos);

			img_mine_showzone_photos.setImageBitmap(bitmaps.get(position));
			return convertView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
