// Stand-in for Umeng analytics' MobclickAgent: nothing is sent, each call is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        // Only logged; Umeng's SDK records the event for its analytics service.
        Log.d(TAG, "event " + eventId);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void openActivityDurationTrack(boolean enabled) {
        Log.d(TAG, "activity duration track " + enabled);
    }

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "update online config");
    }
}
