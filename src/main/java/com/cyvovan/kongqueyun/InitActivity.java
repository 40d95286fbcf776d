/*
 * Launch screen that starts background work and push registration, then routes the user after a
 * delay. initData starts HttpHelper as a service and enables push with the shared register
 * callback. 1500 ms later it stores the push registration id and an MD5 alias derived from it, and
 * registers both with the push service and the server. Finally it opens the main, login or guide
 * screen depending on stored credentials.
 */
package com.cyvovan.kongqueyun;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;

import org.json.JSONException;

public class InitActivity extends IFragmentActivity {
	private static final String TAG = "InitActivity";

	@Override
	public void setRootView() {
		// Window feature and flags come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_init);
	}

	public void gotoMain() {
		skipActivity(this, MainActivity.class);
	}

	public void gotoLogin() {
		skipActivity(this, LoginActivity.class);
	}

	public void gotoGuide() {
		skipActivity(this, GuideActivity.class);
	}

	/**
	 * Set in initData and read later by the delayed runnable and by AddAliasTask.
	 */
	private PushAgent mPushAgent;

	public void initData() {
		super.initData();

		// umeng
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(getApplicationContext());

		Intent intent = new Intent(this, HttpHelper.class);
		startService(intent);

		// umeng push
		mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.onAppStart();
		mPushAgent.enable(GzApp.mRegisterCallback);

		// If the registration id is still empty when the 1500 ms delay ends, push registration is
		// treated as failed and a toast is shown, but routing below still runs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				String deviceToken = mPushAgent.getRegistrationId();
				Log.e(TAG, "device token: " + deviceToken);
				ResHelper resHelper = ResHelper.getInstance(getApplicationContext());
				if(TextUtils.isEmpty(deviceToken)){
					CommonUtil.displayToast(getApplicationContext(), "注册消息推送失败");
				} else {
					resHelper.setValueForKey(deviceToken, ResHelper.DEVICETOKEN);
					
					// The MD5 hash of the device token serves as the alias in local storage, the
					// push service and the server call.
					String alias = CommonUtil.getMD5String(deviceToken);
					Log.e(TAG, "alias: " + alias);
					resHelper.setValueForKey(alias, ResHelper.ALIAS);

					new AddAliasTask(alias).execute();
					
					HttpHelper.getInstance().addDevice(deviceToken, alias, "KONGQUEYUN-ANDROID", "android", new MyHttpCallBack() {
						
						@Override
						public void onJsonRet(JsonObject obj) {
							
							Log.e(TAG, obj.toString());
						}
					});
					
				}
				
				String token = resHelper.getToken();
				String userid = resHelper.getUserid();
				// With no token or user id, a true showGuide() leads to login and a false one to
				// the guide. With both present the user goes straight to main.
				if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userid)) {
					boolean showGuide = resHelper.showGuide();
					if (showGuide) {
						gotoLogin();
					} else {
						gotoGuide();
					}
				} else {
					gotoMain();
				}
			}
		}, 1500L);

	}

	@Override
	public void initWidget() {
		super.initWidget();
	}

	@Override
	public void registerBroadcast() {
		super.registerBroadcast();
	}

	@Override
	public void unRegisterBroadcast() {
		super.unRegisterBroadcast();
	}

	/**
	 * Runs addAlias off the main thread. Any exception is caught and printed, so the result is
	 * always the alias, and onPostExecute ignores it.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, String> {
		private String alias;

		public AddAliasTask(String alias) {
			this.alias = alias;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				mPushAgent.addAlias(alias, "KONGQUEYUN-ANDROID");
			} catch (k.e e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				return alias;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
}
