/*
 * Application startup for push messaging: it configures the push agent's handlers and keeps the
 * register and unregister callbacks in static fields that the launch and login screens pass to
 * enable(). Incoming notifications and custom messages are both reported as clicked on the main
 * thread. Their custom payload is routed through doPushMessage, which turns a notify_type into an
 * app broadcast.
 */
package com.cyvovan.kongqueyun;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cyvovan.kongqueyun.constant.MESSAGE;
import com.google.gson.JsonParser;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class GzApp extends Application {

	private final String TAG = "GzApp";
	private PushAgent mPushAgent;
	//注册推送消息的回调
	public static IUmengRegisterCallback mRegisterCallback;
	/**
	 * Static and assigned in onCreate; Application.onCreate runs before any activity is created,
	 * so screens reading these fields see them set.
	 */
	public static IUmengUnregisterCallback mUnregisterCallback;
	@Override
	public void onCreate() {
		super.onCreate();
		
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		
		//设置通知点击处理类
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
            // Empty body: custom notification click actions are ignored.
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        //设置消息处理类
        UmengMessageHandler messageHandler = new UmengMessageHandler(){
            @Override
            public void dealWithNotificationMessage(Context context, final UMessage msg) {
                //调用super，会展示通知
                super.dealWithNotificationMessage(context, msg);
                
                // The click report is posted to the main looper rather than made inline, while
                // doPushMessage below runs on the calling thread.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg,false);
                    }
                });
                doPushMessage(msg.custom);
            }

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
            	super.dealWithCustomMessage(context, msg);
                new Handler(getMainLooper()).post(new Runnable() {
                    
                    @Override
                    public void run() {
            			UTrack.getInstance(getApplicationContext()).trackMsgClick(msg,false);
                    }
                });
                doPushMessage(msg.custom);
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Returns the library's default notification unchanged.
                return super.getNotification(context, msg);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        
        mRegisterCallback = new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {
			}
        };
        mPushAgent.setRegisterCallback(mRegisterCallback);

        mUnregisterCallback = new IUmengUnregisterCallback() {
            @Override
            public void onUnregistered(String registrationId){
            }
        };
        mPushAgent.setUnregisterCallback(mUnregisterCallback);
    }

	/**
	 * Maps the payload's notify_type to a broadcast: money_checkin sends REFRESH_SCORE, and
	 * new_comment, new_like and new_reply send NEW_MESSAGE_CNT. Any other type sends nothing. For
	 * example {"notify_type":"new_like"} yields one NEW_MESSAGE_CNT broadcast.
	 */
	private void doPushMessage(String custom) {
		// String.valueOf keeps a null payload from failing the log call; it is logged as null.
		Log.e(TAG, String.valueOf(custom));
		// A null or non-JSON payload, a non-object root or a missing notify_type all throw inside
		// this block and are only printed, so no broadcast goes out.
		try {
			String notifyType = new JsonParser().parse(custom).getAsJsonObject()
					.get("notify_type").getAsString();
			if (TextUtils.equals(notifyType, "money_checkin")) {
				sendBroadcast(new Intent(MESSAGE.REFRESH_SCORE));
			} else if (TextUtils.equals(notifyType, "new_register")
					|| TextUtils.equals(notifyType, "no_contact")) {
				// nothing to do for these notifications
			} else if (TextUtils.equals(notifyType, "new_comment")) {
				sendBroadcast(new Intent(MESSAGE.NEW_MESSAGE_CNT));
			} else if (TextUtils.equals(notifyType, "new_like")) {
				sendBroadcast(new Intent(MESSAGE.NEW_MESSAGE_CNT));
			} else if (TextUtils.equals(notifyType, "new_reply")) {
				sendBroadcast(new Intent(MESSAGE.NEW_MESSAGE_CNT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
