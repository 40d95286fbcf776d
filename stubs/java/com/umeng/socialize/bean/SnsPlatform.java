// Stand-in for Umeng share's SnsPlatform: one platform entry of the share panel.
package com.umeng.socialize.bean;

public class SnsPlatform {
    public final String keyword;
    public final SHARE_MEDIA media;

    public SnsPlatform(String keyword, SHARE_MEDIA media) {
        this.keyword = keyword;
        this.media = media;
    }
}
