// Stand-in for Umeng share's SocializeListeners: the share result listener.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** status 200 means shared; anything else means it was not. */
        void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
    }
}
