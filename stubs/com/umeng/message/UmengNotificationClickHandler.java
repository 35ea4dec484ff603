// Stand-in for the Umeng push SDK (not the real SDK): told when the user taps a pushed
// notification whose action is custom; the app supplies what happens.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public abstract class UmengNotificationClickHandler {

    /**
     * Abstract here, unlike Umeng's handler, where this method has a default body.
     */
    public abstract void dealWithCustomAction(Context context, UMessage msg);
}
