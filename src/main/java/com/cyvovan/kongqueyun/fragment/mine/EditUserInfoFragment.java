/*
 * Shows the logged-in user's profile as a list of rows and sends each tap to the matching editor.
 * reloadView reads the user from the local database into the static userM and rebuilds
 * mProperties, which backs the list, in a fixed order; initData calls it once. A new avatar
 * arrives as a broadcast carrying a file path and is uploaded. On success the new path is written
 * back to the database before the list is rebuilt. The receiver registered in initData is
 * unregistered in onDestroy.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.constant.MESSAGE;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.UserModel;
import com.cyvovan.kongqueyun.model.UserPropertyModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 编辑资料: 头像、各项资料和二维码, 每项打开各自的编辑页
 */
public class EditUserInfoFragment extends SubFragment {

	/**
	 * 当前登录用户, EditUserPropertyFragment 按它的表和主键更新数据库
	 */
	public static UserModel userM;

	@ViewInject(R.id.editinfo_listview)
	private ListView mListView;

	/**
	 * Rebuilt in full by reloadView; list positions index straight into it, which the click
	 * handler relies on.
	 */
	private ArrayList<UserPropertyModel> mProperties = new ArrayList<UserPropertyModel>();
	private PropertyAdapter mAdapter;

	// 选好头像后 ChangeHeadIconActivity 发来图片路径
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			uploadHeader(new File(intent.getStringExtra("file")));
		}
	};

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		title = "编辑资料";
		return inflater.inflate(R.layout.fragment_mine_edituserinfo, container, false);
	}

	@Override
	protected void initData() {
		super.initData();
		// Must be in place before an avatar is chosen so the upload broadcast is heard; the
		// matching unregister is in onDestroy.
		activity.registerReceiver(mReceiver, new IntentFilter(MESSAGE.UPLOAD_HEADER_CROP));
		mAdapter = new PropertyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserPropertyModel model = mProperties.get(position);
				// Rows are told apart by their property key: the avatar opens an activity, the QR
				// code its own fragment, and every other key the generic property editor.
				if ("head_ico".equals(model.getProperty())) {
					activity.showActivity(activity, ChangeHeadIconActivity.class);
				} else if ("qrcode".equals(model.getProperty())) {
					pushFragment(EditUserInfoFragment.this, new EditUserQrcodeFragment(model));
				} else {
					EditUserPropertyFragment fragment = new EditUserPropertyFragment(model);
					// 姓名不能为空
					if ("name".equals(model.getProperty())) {
						Bundle bundle = new Bundle();
						// Only the name row gets arguments; other properties are pushed with none.
						bundle.putBoolean("cannotnull", true);
						fragment.setArguments(bundle);
					}
					pushFragment(EditUserInfoFragment.this, fragment);
				}
			}
		});
		reloadView();
	}

	/**
	 * 从数据库重新读取用户, 编辑页返回时也会调用
	 */
	@Override
	protected void reloadView() {
		try {
			// Looked up by the stored user id; on a DbException userM keeps its previous value,
			// and if that is null the list is left unchanged.
			userM = db.findById(UserModel.class, ResHelper.getInstance(activity).getUserid());
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (userM == null) {
			CommonUtil.displayToast(activity, "未获取到用户信息");
			return;
		}
		mProperties.clear();
		// Image rows carry the stored path as content and a full URL from HttpHelper.genUrl for
		// Picasso; text rows pass null as the URL.
		mProperties.add(new UserPropertyModel("head_ico", "头像", userM.getHead_ico(), HttpHelper.genUrl(userM.getHead_ico())));
		mProperties.add(new UserPropertyModel("name", "姓名", userM.getName(), null));
		mProperties.add(new UserPropertyModel("sex", "性别", userM.getSex(), null));
		mProperties.add(new UserPropertyModel("worker", "职务", userM.getWorker(), null));
		mProperties.add(new UserPropertyModel("work_long", "工作年限", userM.getWork_long(), null));
		mProperties.add(new UserPropertyModel("weichat", "微信", userM.getWeichat(), null));
		mProperties.add(new UserPropertyModel("hobby", "爱好", userM.getHobby(), null));
		mProperties.add(new UserPropertyModel("style", "擅长", userM.getStyle(), null));
		mProperties.add(new UserPropertyModel("constellation", "星座", userM.getConstellation(), null));
		mProperties.add(new UserPropertyModel("signature", "个性签名", userM.getSignature(), null));
		mProperties.add(new UserPropertyModel("qrcode", "二维码", userM.getQrcode(), HttpHelper.genUrl(userM.getQrcode())));
		mAdapter.notifyDataSetChanged();
	}

	private void uploadHeader(File file) {
		// Cancelable is true, so the user can close the dialog while the upload keeps running;
		// onFinish below dismisses it.
		final ProgressDialog dialog = CommonUtil.getprogress(activity, "上传中...", true);
		HttpHelper.getInstance().updateUserHeader(file, new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				if (obj.get("suc").getAsBoolean()) {
					// The server returns the new stored path under data.head_ico. Only that column
					// is written back, then reloadView reads the row again so the list and userM
					// match the database.
					userM.setHead_ico(obj.get("data").getAsJsonObject().get("head_ico").getAsString());
					try {
						db.update(userM, "head_ico");
					} catch (DbException e) {
						e.printStackTrace();
					}
					CommonUtil.displayToast(activity, "头像更新成功");
					reloadView();
				} else {
					CommonUtil.displayToast(activity, "头像更新失败");
				}
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, which the catch absorbs if initData never ran.
			activity.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class PropertyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mProperties.size();
		}

		@Override
		public Object getItem(int position) {
			return mProperties.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_mine_edituserinfo_listitem, null);
			}
			TextView tag = (TextView) convertView.findViewById(R.id.edituserinfolist_tag_textview);
			TextView content = (TextView) convertView.findViewById(R.id.edituserinfolist_content_textview);
			ImageView img = (ImageView) convertView.findViewById(R.id.edituserinfolist_img_imgview);
			UserPropertyModel model = mProperties.get(position);
			tag.setText(model.getName());
			// 头像和二维码显示图片, 其余显示文字, 性别 "1" 为男
			if ("head_ico".equals(model.getProperty()) || "qrcode".equals(model.getProperty())) {
				img.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				// Picasso shows the default header while loading; loading into the reused
				// ImageView also replaces whatever image a recycled row was showing.
				Picasso.with(activity).load(model.getImgurl()).placeholder(R.drawable.default_header).into(img);
			} else {
				img.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				if ("sex".equals(model.getProperty())) {
					// Any other value, null included, shows 女.
					content.setText("1".equals(model.getContent()) ? "男" : "女");
				} else {
					content.setText(model.getContent());
				}
			}
			return convertView;
		}
	}
}
