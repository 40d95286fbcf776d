// Stand-in for Umeng push's UmengRegistrar: reads this install's registration id.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /** The id PushAgent.enable gave this install, or "" before that. */
    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }
}
