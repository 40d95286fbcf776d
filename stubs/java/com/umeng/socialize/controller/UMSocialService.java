// Stand-in for Umeng share's UMSocialService: keeps what is to be shared but shares nothing.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * No platform can be reached here: postShare and openShare call the listener's onStart, then
 * onComplete with NOT_SHARED (never 200, the success status). openShare reports a null platform,
 * since no panel is shown and so none is chosen.
 */
public class UMSocialService {
    public static final int NOT_SHARED = 40000;
    private static final String TAG = "UMSocialService";

    private final SocializeEntity entity;
    private final List<BaseShareContent> shareMedia = new ArrayList<BaseShareContent>();
    private String shareContent;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /** Keeps the content for its platform (one per content class; a later one replaces it). */
    public void setShareMedia(BaseShareContent content) {
        for (int i = 0; i < shareMedia.size(); i++) {
            if (shareMedia.get(i).getClass() == content.getClass()) {
                shareMedia.set(i, content);
                return;
            }
        }
        shareMedia.add(content);
    }

    public void setShareContent(String text) {
        shareContent = text;
    }

    public void postShare(Context context, SHARE_MEDIA platform,
                          SocializeListeners.SnsPostListener listener) {
        Log.d(TAG, "not shared to " + platform);
        report(platform, listener);
    }

    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        Log.d(TAG, "share panel not shown");
        report(null, listener);
    }

    private void report(SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener == null) return;
        listener.onStart();
        listener.onComplete(platform, NOT_SHARED, entity);
    }
}
