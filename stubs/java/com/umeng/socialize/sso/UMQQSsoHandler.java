// Stand-in for Umeng share's QQ handler: keeps the app id and key, names the platform.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
    private final String appId;
    private final String appKey;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    protected String getKeyword() {
        return "qq";
    }

    @Override
    protected SHARE_MEDIA getMedia() {
        return SHARE_MEDIA.QQ;
    }
}
