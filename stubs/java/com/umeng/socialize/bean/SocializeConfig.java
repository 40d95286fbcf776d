// Stand-in for Umeng share's configuration: the platforms the share handlers have added.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig shared = new SocializeConfig();
    private final Map<String, SnsPlatform> platforms = new LinkedHashMap<String, SnsPlatform>();

    public static SocializeConfig getSocializeConfig() {
        return shared;
    }

    /** Platforms by keyword; callers may remove entries. */
    public Map<String, SnsPlatform> getPlatformMap() {
        return platforms;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        handler.addToSocialSDK();
    }
}
