// Stand-in for Umeng share's WeChat handler: keeps the app id and secret, names the chat or Moments platform.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private final String appId;
    private final String appSecret;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /** True targets Moments instead of a chat. */
    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    protected String getKeyword() {
        return toCircle ? "weixin_circle" : "weixin";
    }

    @Override
    protected SHARE_MEDIA getMedia() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
