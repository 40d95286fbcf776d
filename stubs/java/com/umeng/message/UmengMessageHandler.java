// Stand-in for Umeng push's UmengMessageHandler: base handling of a delivered message, which shows nothing.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** A message meant for the notification bar; the base shows nothing. */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }

    /** A message for the app alone; the base does nothing. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The notification to show for msg; the base has none. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
