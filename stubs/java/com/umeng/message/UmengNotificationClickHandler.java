// Stand-in for Umeng push's UmengNotificationClickHandler: reacts to a tapped notification; the base does nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
