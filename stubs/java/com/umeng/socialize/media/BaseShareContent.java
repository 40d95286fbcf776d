// Stand-in for Umeng share's per-platform content base: the text, link and image to share.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
    private String shareContent;
    private String targetUrl;
    private UMImage shareImage;

    public void setShareContent(String text) {
        shareContent = text;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    public UMImage getShareImage() {
        return shareImage;
    }
}
