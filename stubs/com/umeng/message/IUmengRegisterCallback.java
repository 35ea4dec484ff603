// Stand-in for the Umeng push SDK (not the real SDK): told the registration id once
// PushAgent.enable has registered the device.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
