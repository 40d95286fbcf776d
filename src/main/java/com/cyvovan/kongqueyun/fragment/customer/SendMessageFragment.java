/*
 * Shows a reply screen for one customer, with an editable message prefilled by a greeting. From
 * there the user can pick a stored template, save the text as a template, share it to WeChat, or
 * open the SMS app addressed to the customer's phone. The name, phone and user_id come from the
 * constructor and are carried through saved state. Saving goes through an action sheet: the button
 * index becomes the template type written to the local database, and then ChooseMessageFragment
 * opens for that type. Page time is reported to analytics between onResume and onPause.
 */
package com.cyvovan.kongqueyun.fragment.customer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.SaveMessageModel;
import com.cyvovan.kongqueyun.model.UserModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 发送消息
 */
public class SendMessageFragment extends SubFragment implements
		ActionSheet.ActionSheetListener {

	private static final String TAG = "SendMessageFragment";

	@ViewInject(R.id.tv_customer_reply_name)
	private TextView tv_customer_reply_name;

	@ViewInject(R.id.tv_customer_selectmsg)
	private TextView tv_customer_selectmsg;

	@ViewInject(R.id.tv_customer_save)
	private TextView tv_customer_save;

	@ViewInject(R.id.tv_customer_weixin)
	private TextView tv_customer_weixin;

	@ViewInject(R.id.tv_customer_sendmsg)
	private TextView tv_customer_sendmsg;

	@ViewInject(R.id.edt_customer_reply_msg)
	private EditText edt_customer_reply_msg;

	private String phone;
	private String name;
	private String user_id;

	/**
	 * Obtained once per fragment and reused by every WeChat share; setShareMedia replaces the
	 * content before each post.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * The three values are kept in fields only; onSaveState and onRestoreState carry them across
	 * recreation, which uses the empty constructor.
	 */
	public SendMessageFragment() {
	}

	public SendMessageFragment(String name, String phone, String user_id) {
		this.name = name;
		this.phone = phone;
		this.user_id = user_id;

	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// A missing or null value comes back as an empty string, so the header reads "回复 ：" rather
		// than "回复 null：".
		name = savedInstanceState.getString("name", "");
		phone = savedInstanceState.getString("phone", "");
		user_id = savedInstanceState.getString("user_id", "");
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		outState.putString("name", name);
		outState.putString("phone", phone);
		outState.putString("user_id", user_id);
	}

	@OnClick(R.id.tv_customer_selectmsg)
	private void doClickChooseMessageFragment(View v) {
		gotoChooseMessageFragment();
	}

	@OnClick(R.id.tv_customer_weixin)
	private void doClickSendWeixin(View v) {
		// A new handler is built and registered on each tap, before the share is posted.
		UMWXHandler wxHandler = new UMWXHandler(getActivity(),"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(edt_customer_reply_msg.getText().toString());
		mController.setShareMedia(weixinContent);
		mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode,
							SocializeEntity entity) {
						// Counted only when the share succeeded (status 200).
						if (stCode == 200) {
							MobclickAgent.onEvent(SendMessageFragment.this
									.getActivity(), "forward_weichat_fri");
						}
						
					}
				});

	}

	@OnClick(R.id.tv_customer_sendmsg)
	private void doSendMsg(View v) {
		// 分享短信
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// For example, phone "123" gives the URI "smsto:123". The trimmed text goes in the
		// "sms_body" extra.
		Uri data = Uri.parse("smsto:" + phone);
		intent.setData(data);
		intent.putExtra("sms_body", edt_customer_reply_msg.getText().toString()
				.trim());
		startActivity(intent);
		// Recorded as soon as the SMS app is opened, whether or not the user actually sends the
		// message.
		MobclickAgent.onEvent(this.getActivity(), "pay_return");

	}

	@OnClick(R.id.tv_customer_save)
	private void doSaveTemp(View v) {
		gotoSaveMessage();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		title = "客户回访";
		// Inflated without a parent. The title is set here so it is in place before the view is
		// returned.
		View v = inflater.inflate(R.layout.fragment_customer_sendmessage, null);
		return v;
	}

	@Override
	protected void initData() {
		// name comes from the constructor or from restored state.
		tv_customer_reply_name.setText("回复 " + name + "：");
		// Default greeting signed with the stylist's own name; the user may edit it before sending
		// or saving.
		UserModel userM = null;
		try {
			// Looks up the signed-in user by the id from ResHelper. If there is no row or a
			// DbException occurs, userM stays null and the greeting carries an empty name.
			userM = DbUtils.create(getActivity()).findById(UserModel.class,
					ResHelper.getInstance(getActivity()).getUserid());
		} catch (DbException e) {
			e.printStackTrace();
		}
		edt_customer_reply_msg
				.setText("您好，我是发型师" + (userM != null ? userM.getName() : "") + "，您已经有一个月没有护理头发了，欢迎随时预约光临！");
		super.initData();
	}

	/***
	 * 保存短信到模板库
	 */
	private ActionSheet saveMessage;

	/**
	 * The four buttons are template categories, and their index (0 to 3) is what
	 * onOtherButtonClick stores as the type.
	 */
	private void gotoSaveMessage() {
		saveMessage = ActionSheet.createBuilder(this.getActivity(),
				this.getActivity().getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("节日祝福", "生日祝福", "疏远提醒", "消费提醒")
				.setTag("保存短信到模板库").setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	private void gotoChooseMessageFragment() {
		ChooseMessageFragment fragment = new ChooseMessageFragment();
		Bundle bundle = new Bundle();
		// TAG 0 opens the chooser on the first category.
		bundle.putInt("TAG", 0);
		fragment.setArguments(bundle);
		this.pushFragment(this, fragment);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The text is trimmed before saving, so surrounding spaces are not stored.
		String msg = edt_customer_reply_msg.getText().toString().trim();
		// Only the save sheet is handled; other sheets fall through without effect.
		if (actionSheet == saveMessage) {
			DbUtils db = DbUtils.create(this.getActivity());
			// The four branches differ only in the index. Each stores type index+"" (for example
			// "2" for 疏远提醒) and returns without navigating if the save throws.
			if (index == 0) {
				SaveMessageModel item = new SaveMessageModel();
				item.setType(index + "");
				item.setContent(msg);
				try {
					db.save(item);
				} catch (DbException e) {
					e.printStackTrace();
					return;
				}
			}
			if (index == 1) {
				SaveMessageModel item = new SaveMessageModel();
				item.setType(index + "");
				item.setContent(msg);
				try {
					db.save(item);
				} catch (DbException e) {
					e.printStackTrace();
					return;
				}
			}
			if (index == 2) {
				SaveMessageModel item = new SaveMessageModel();
				item.setType(index + "");
				item.setContent(msg);
				try {
					db.save(item);
				} catch (DbException e) {
					e.printStackTrace();
					return;
				}
			}
			if (index == 3) {
				SaveMessageModel item = new SaveMessageModel();
				item.setType(index + "");
				item.setContent(msg);
				try {
					db.save(item);
				} catch (DbException e) {
					e.printStackTrace();
					return;
				}
			}

			if (index == 4) {
				return;
			}
			// Reached only after a save that did not fail. For example, tapping 生日祝福 (index 1)
			// saves type "1" and opens the chooser with TAG 1.
			ChooseMessageFragment fragment = new ChooseMessageFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("TAG", index);
			fragment.setArguments(bundle);
			this.pushFragment(this, fragment);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics times each visit to this page.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
