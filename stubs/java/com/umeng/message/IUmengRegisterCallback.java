// Stand-in for Umeng push's IUmengRegisterCallback: told the registration id once the install is registered.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
