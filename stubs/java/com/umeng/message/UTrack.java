// Stand-in for Umeng push's UTrack: message statistics are not sent, only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) instance = new UTrack();
        return instance;
    }

    public void trackMsgClick(UMessage msg, boolean fromNotification) {
        Log.d("UTrack", "message click " + (msg == null ? null : msg.custom) + " " + fromNotification);
    }
}
