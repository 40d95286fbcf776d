// Stand-in for Umeng push's IUmengUnregisterCallback: told when the install is unregistered.
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
