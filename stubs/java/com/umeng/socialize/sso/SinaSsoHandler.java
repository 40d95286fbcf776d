// Stand-in for Umeng share's Sina Weibo handler: only names the platform.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

    @Override
    protected String getKeyword() {
        return "sina";
    }

    @Override
    protected SHARE_MEDIA getMedia() {
        return SHARE_MEDIA.SINA;
    }
}
