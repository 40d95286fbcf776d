/*
 * Shows the feed of circle posts in a pull-to-refresh list and starts composing a new post. Posts
 * come 20 at a time from HttpHelper.getInfoList, keyed by a circle_id: a pull from the top asks
 * for newer posts (slide 0) after the first post's id, and a pull from the bottom asks for older
 * ones (slide 1) before the last post's id. The unread-message count is fetched on each reload and
 * refresh, and whenever a NEW_MESSAGE_CNT broadcast arrives; tapping the count banner opens
 * MessageListFragment. The camera bar button opens an action sheet. A camera capture is written to
 * a file whose Uri survives recreation, then resized and handed to ComposePhotoActivity, while the
 * gallery choice opens ComposePhotoActivity directly. Emoticon key clicks insert text into the
 * reply box.
 */
package com.cyvovan.kongqueyun.fragment.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.adapter.EmoticonsGridAdapter;
import com.cyvovan.kongqueyun.adapter.GroupAdapter;
import com.cyvovan.kongqueyun.constant.MESSAGE;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.model.GroupInfoModel;
import com.cyvovan.kongqueyun.model.GroupInfoReplyModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.cyvovan.kongqueyun.utils.EmoticonsUtils;
import com.cyvovan.kongqueyun.utils.RandomUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.svenkapudija.imageresizer.operations.ImageResize;
import com.svenkapudija.imageresizer.operations.ResizeMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("InflateParams")
public class GroupFragment extends SuperFragment implements ActionSheet.ActionSheetListener,
		PullToRefreshBase.OnRefreshListener<ListView>, EmoticonsGridAdapter.KeyClickListener {
	@ViewInject(R.id.lv_group)
	private PullToRefreshListView lv_group;
	@ViewInject(R.id.tv_group_msgnum)
	private TextView tv_group_msgnum;
	@ViewInject(R.id.lin_group_msg)
	private LinearLayout lin_group_msg;
	private ArrayList<GroupInfoModel> circle_list;
	private GroupAdapter adapter;
	private View mFragmentView;
	private static final String TAG = "GroupFragment";
	private ActionSheet sheet;
	public static final int CAMERA_REQUEST_CODE = 100;
	public static final int PHOTO_REQUEST_CODE = 200;
	/**
	 * Reacts to the new-message-count broadcast only, and refreshes the banner count through
	 * getMsgNum.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MESSAGE.NEW_MESSAGE_CNT)) {
				getMsgNum();
			}
		}
	};

	/**
	 * The file the camera writes into; it is null when getOutputMediaFile could not make the
	 * directory.
	 */
	private Uri fileUri;

	public static final int MEDIA_TYPE_IMAGE = 1;

	@ViewInject(R.id.btn_reply)
	private Button btn_reply;
	GroupInfoReplyModel replyModel;
	boolean isLike = false;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		mFragmentView = inflater.inflate(R.layout.fragment_group, null);
		title = getResources().getString(R.string.groups_label);
		// Makes a new, empty list on each inflation, so the initData check below fetches the first
		// page.
		circle_list = new ArrayList<GroupInfoModel>();
		return mFragmentView;
	}

	/** The camera's output file is kept across recreation, as the result may reach a new instance. */
	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		// The key "fileUri" must match the one read in onRestoreState.
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		fileUri = savedInstanceState.getParcelable("fileUri");
	}

	@Override
	protected void reloadView() {
		// toolbar is the reply input bar, so each reload hides it together with the keyboard.
		toolbar.setVisibility(View.GONE);
		hideKeyBoard();
		getMsgNum();
	}

	@Override
	protected void initData() {
		super.initData();

		// This registration is paired with unregisterReceiver in onDestroy.
		activity.registerReceiver(mReceiver, new IntentFilter(MESSAGE.NEW_MESSAGE_CNT));
		reloadView();
		// BOTH lets a pull at either end fire onRefresh, which then tells the two apart by the
		// current mode.
		lv_group.setMode(PullToRefreshBase.Mode.BOTH);
		lv_group.setScrollingWhileRefreshingEnabled(true);
		lv_group.setOnRefreshListener(this);

		lin_group_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lin_group_msg.setVisibility(View.GONE);
				pushFragment(GroupFragment.this, new MessageListFragment());
			}
		});

		// The first page is fetched only when no posts are held yet.
		if (circle_list.size() == 0)
			getLastGroupInfo();
		getMsgNum();
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击后隐藏键盘和回复框
				LinearLayout input = (LinearLayout) mFragmentView.findViewById(R.id.input_bar_layout);
				// A tap on a post closes the reply bar and hides the keyboard only when the bar is
				// open; otherwise the tap does nothing.
				if (input.getVisibility() == View.VISIBLE) {
					input.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_reply.getWindowToken(), 0); // 隐藏键盘
				}
			}
		});
	}

	@ViewInject(R.id.edt_reply)
	private EditText edt_reply;

	@ViewInject(R.id.input_bar_layout)
	private LinearLayout toolbar;

	private void getMsgNum() {
		HttpHelper.getInstance().getMsgNumWithFinishedBlock(new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				super.onJsonRet(obj);

				// A reply with suc false leaves the banner as it is.
				if (!obj.get("suc").getAsBoolean())
					return;

				JsonObject data = obj.get("data").getAsJsonObject();

				// toString gives the element's JSON text, so a numeric 0 becomes "0" and the
				// banner is left alone; any other value shows it. Only the banner's own click
				// hides it again.
				if (!"0".equals(data.get("num").toString())) {
					lin_group_msg.setVisibility(View.VISIBLE);
					tv_group_msgnum.setText(data.get("num") + "条消息");
				}
			}
		});
	}

	private void getLastGroupInfo() {
		// "0" is the anchor sent when there are no posts yet.
		String infoId = "0";

		if (circle_list.size() > 0) {
			// The newest post is at index 0, and its id anchors the request for newer posts (slide
			// 0).
			GroupInfoModel model = circle_list.get(0);
			infoId = model.getCircle_id();
		}

		getGroupInfo(infoId, 0);
	}

	private void getOldGroupInfo() {
		String infoId = "0";

		if (circle_list.size() > 0) {
			// The oldest post is at the end, and its id anchors the request for older posts (slide
			// 1).
			GroupInfoModel model = circle_list.get(circle_list.size() - 1);
			infoId = model.getCircle_id();
		}

		getGroupInfo(infoId, 1);
	}

	private void getGroupInfo(String infoId, final int slide) {
		// Asks for a page of 20 in the given direction, relative to infoId.
		HttpHelper.getInstance().getInfoList(20, slide, infoId, new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				// Whatever the reply, the pull is over.
				lv_group.onRefreshComplete();

				if (!obj.get("suc").getAsBoolean())
					return;

				JsonObject data = obj.getAsJsonObject("data");
				if (data == null)
					return;

				JsonArray array = data.get("circle_list").getAsJsonArray();
				// A non-empty top pull replaces the whole list with the returned page: holding 40
				// posts and receiving 20, the list becomes exactly those 20. An empty reply keeps
				// the old posts, and bottom pulls always append.
				if (slide == 0 && array != null && array.size() > 0) {
					circle_list.clear();
				}
				Gson gson = new Gson();

				for (JsonElement e : array) {
					JsonObject o = (JsonObject) e;

					// Turns img_list from objects into a plain array of their "img" values before
					// Gson maps the post, so [{"img":"a"},{"img":"b"}] becomes ["a","b"].
					JsonArray pics = o.get("img_list").getAsJsonArray();

					if (pics != null) {
						JsonArray urls = new JsonArray();

						for (JsonElement temp : pics) {
							JsonObject image = (JsonObject) temp;
							JsonElement url = image.get("img");
							urls.add(url);
						}

						o.remove("img_list");
						o.add("img_list", urls);
					}
					GroupInfoModel model = gson.fromJson(e, GroupInfoModel.class);

					circle_list.add(model);
				}

				// The adapter shows circle_list itself, so later pages only notify it and the list
				// keeps its scroll position.
				if (array != null && array.size() > 0) {
					if (adapter == null) {
						adapter = new GroupAdapter(getActivity(), circle_list, GroupFragment.this);
						lv_group.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getMsgNum();

		// Picks the direction from the end that was pulled: the start loads newer posts, the end
		// loads older ones.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			getLastGroupInfo();
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			getOldGroupInfo();
		}
	}

	@Override
	public void setNavigationBar() {
		super.setNavigationBar();

		// The camera icon on the right of the bar opens the compose action sheet.
		setRightBarItem(R.drawable.camera);
		showRightBarItem(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoChoosePhoto();
				MobclickAgent.onEvent(getActivity(), "compose");
			}
		});
	}

	protected void gotoChoosePhoto() {
		sheet = ActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "手机相册").setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The listener is shared, so the code acts only on the sheet it showed. Index 0 is the
		// first extra button (camera capture) and index 1 the second (photo library).
		if (actionSheet == sheet) {
			if (index == 0) {
				Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");

				// The Uri is kept in fileUri because onActivityResult reads the image from it, and
				// onSaveState keeps it if the fragment is recreated.
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

				startActivityForResult(camera, CAMERA_REQUEST_CODE);
				
				MobclickAgent.onEvent(getActivity(), "compose_camera");
			}

			if (index == 1) {
				gotoGalleryFragment();

				MobclickAgent.onEvent(getActivity(), "compose_photolib");
			}
		}
	}

	/** Create a file Uri for saving an image or video; null when no file can be made */
	private static Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "MyCameraApp");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("TAG", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		File mediaFile;
		// Only MEDIA_TYPE_IMAGE gives a file; any other type returns null, which
		// getOutputMediaFileUri passes on as a null Uri.
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
		} else {
			return null;
		}

		return mediaFile;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result ends the handling for both request codes.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		if (CAMERA_REQUEST_CODE == requestCode) {
			// With EXTRA_OUTPUT set, the camera writes the full image to fileUri, whether or not it
			// also returns a data intent; that case goes on to gotoChoosePhotoFragment.
			if (fileUri == null) {
				// For previews
				if (data != null && data.hasExtra("data")) {
					Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				}
			} else {
				gotoChoosePhotoFragment();
			}
		}

		// A gallery result leads to the same compose screen as the photo-library choice.
		if (PHOTO_REQUEST_CODE == requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri imageUri = data.getData();

				String path = imageUri.getPath();

				gotoGalleryFragment();
			}
		}
	}

	private void gotoGalleryFragment() {
		activity.showActivity(activity, ComposePhotoActivity.class);
	}

	private void gotoChoosePhotoFragment() {
		// Resizes the captured image to fit within 640x1136 into a randomly named cache file, at
		// quality 90. Its path goes to ComposePhotoActivity under "file", with "compose" set to
		// true.
		File origin = new File(fileUri.getPath());

		File saveFile = new File(activity.getExternalCacheDir() + "/" + RandomUtils.getRandomLetters(16));
		CommonUtil.saveBitMap(ImageResize.resize(origin, 640, 1136, ResizeMode.AUTOMATIC), saveFile, 90);

		Intent i = new Intent();
		i.setClass(activity, ComposePhotoActivity.class);
		i.putExtra("file", saveFile.getPath());
		i.putExtra("compose", true);

		activity.showActivity(activity, i);
	}

	@ViewInject(R.id.emoticons_pager)
	private ViewPager pager;
	@ViewInject(R.id.page_index)
	private LinearLayout page_index;

	@ViewInject(R.id.lv_review)
	private ListView lv_review;
	Bitmap[] emoticons;

	@Override
	public void KeyClickIndex(String index) {

		// Only the text before the first "f" is used, parsed as an index into
		// EmoticonsUtils.emoticonsText: "3f" gives 3, which inserts emoticonsText[3].
		String[] position = index.split("f");
		// The text goes in at the selection start, before any selected text, which is not
		// replaced.
		int cursorPosition = edt_reply.getSelectionStart();
		String text = EmoticonsUtils.emoticonsText[Integer.parseInt(position[0])];
		edt_reply.getText().insert(cursorPosition, text);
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

	@Override
	public void onDestroy() {
		try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when initData never ran, so the exception is caught and
            // destruction goes on.
            activity.unregisterReceiver(mReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		super.onDestroy();
	}
}
