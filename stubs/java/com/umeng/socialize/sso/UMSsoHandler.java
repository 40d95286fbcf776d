// Stand-in for Umeng share's platform handler base: adding one puts its platform in the share configuration.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    protected abstract String getKeyword();

    protected abstract SHARE_MEDIA getMedia();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().getPlatformMap()
                .put(getKeyword(), new SnsPlatform(getKeyword(), getMedia()));
    }
}
