/*
 * Login screen: it checks that both fields are filled and sends the user id with an MD5 hash of
 * the password. On a successful reply it stores the returned token, user id and username, and
 * saves the user record to the local database. It then binds the push device token to the account
 * before opening the main screen. A separate button opens the main screen with show_item_index set
 * to 2 without logging in.
 */
package com.cyvovan.kongqueyun;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.UserModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.List;

@SuppressLint("InflateParams")
public class LoginActivity extends NavigationActivity {

	private final String TAG = "LoginActivity";

	@ViewInject(R.id.userid_textview)
	private TextView useridTextView;

	@ViewInject(R.id.password_textview)
	private TextView passwordTextView;

	@ViewInject(R.id.login_btn)
	private Button loginBtn;

	@ViewInject(R.id.entergroup_imgview)
	private ImageView enterGroupImageView;

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.setRootView();
	}

	@Override
	public void setContent() {
		View view = inFlater.inflate(R.layout.activity_login, null);
		navigationContent.addView(view);
		ViewUtils.inject(this, view);
		navigationBar.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		super.initData();

		// umeng push
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		// Enables push only when it is off, reusing the application's register callback.
		if (!mPushAgent.isEnabled()) {
			mPushAgent.enable(GzApp.mRegisterCallback);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
	}

	@OnClick(R.id.entergroup_imgview)
	private void gotoGroup(View v) {
		Bundle bundle = new Bundle();
		// Index 2 is passed to MainActivity under show_item_index. This uses showActivity, while
		// gotoMain uses skipActivity.
		bundle.putInt("show_item_index", 2);
		showActivity(this, MainActivity.class, bundle);

	}

	@OnClick(R.id.login_btn)
	private void doLogin(View v) {
		// An empty user id is reported first; the password is checked only when a user id is
		// present.
		if (TextUtils.isEmpty(useridTextView.getText())) {
			CommonUtil.displayToast(getApplicationContext(), "请输入登录用户名");
		} else if (TextUtils.isEmpty(passwordTextView.getText())) {
			CommonUtil.displayToast(getApplicationContext(), "请输入登录密码");
		} else {
			// The dialog is dismissed only in onFinish.
			final ProgressDialog progress = CommonUtil.getprogress(this,
					"登录中...", true);
			// Only the MD5 hash of the password is sent, not the typed text.
			HttpHelper.getInstance().doLogin(useridTextView.getText().toString(),
					CommonUtil.getMD5String(passwordTextView.getText().toString()),
					new MyHttpCallBack() {
						@Override
						public void onJsonRet(JsonObject obj) {
							Boolean suc = obj.get("suc").getAsBoolean();
							// On failure the server's msg text is appended to the toast.
							if (!suc) {
								CommonUtil.displayToast(
										getApplicationContext(),
										"登录失败 "
												+ obj.get("msg").getAsString());
							} else {
								JsonObject userObj = obj.get("data")
										.getAsJsonObject();
								Gson gson = new Gson();
								UserModel userM = gson.fromJson(userObj,
										UserModel.class);
								if (userM != null) {
									// A reply without a token or user id is rejected with a toast,
									// leaving stored credentials unchanged and staying on this
									// screen.
									String token = userM.getToken();
									String userid = userM.getUser_id();
									String loginUserid = userM.getUsername();
									if (TextUtils.isEmpty(token)
											|| TextUtils.isEmpty(userid)) {
										CommonUtil.displayToast(
												getApplicationContext(),
												"获取登录口令失败");
									} else {
										resHelper.setValueForKey(token, ResHelper.TOKEN);
										resHelper
												.setValueForKey(userid, ResHelper.USER_ID);
										resHelper
												.setValueForKey(loginUserid, ResHelper.USER_LOGIN_ID);
										
										// Upserts by user_id: an existing row with the same id is
										// updated, otherwise the model is inserted. A database
										// error is printed and login still proceeds.
										DbUtils db = DbUtils.create(LoginActivity.this);
										try {
											List<UserModel> list = db.findAll(Selector.from(UserModel.class).where("user_id", "=", userid));
											if(list!= null && list.size() > 0){
												db.update(userM);
											} else {
												db.save(userM);
											}
											
										} catch (DbException e) {
											e.printStackTrace();
										}

										// The stored device token is preferred. When it is empty,
										// the registration id is read from the push library, and a
										// non-empty result is stored again.
										String deviceToken = resHelper.getDeviceToken();
										if(TextUtils.isEmpty(deviceToken)){
											deviceToken = UmengRegistrar.getRegistrationId(getApplicationContext());
										}
										if(!TextUtils.isEmpty(deviceToken)){
											resHelper.setValueForKey(deviceToken, ResHelper.DEVICETOKEN);
											// The bind result is only logged, and navigation below
											// does not wait for it.
											HttpHelper.getInstance().bindDevice(deviceToken, new MyHttpCallBack() {
												
												@Override
												public void onJsonRet(JsonObject obj) {
													Log.d(TAG, obj.toString());
												}
											});
										} else {
											CommonUtil.displayToast(getApplicationContext(), "注册消息推送失败");
										}
										
										// Reached whether or not a device token was found and
										// bound.
										gotoMain();
									}
								} else {
									CommonUtil.displayToast(
											getApplicationContext(), "数据解析失败");
								}
							}
						}

						@Override
						public void onFinish() {
							if (progress != null) {
								progress.dismiss();
							}
						}
					});

		}
	}

	private void gotoMain() {
		skipActivity(this, MainActivity.class);
	}

	/**
	 * Empty overrides, so the base class versions of both broadcast hooks are not called here.
	 */
	@Override
	public void registerBroadcast() {
	}

	@Override
	public void unRegisterBroadcast() {
	}

}
