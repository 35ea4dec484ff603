// Stand-in for the Weibo SDK sign-in (not the real SDK): the user is taken to consent at once,
// so authorize answers a fresh authorization code ("code" in the Bundle) to the listener, later,
// on the main looper. The code is then exchanged for a token at /oauth2/access_token.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class WeiboAuth {

    /**
     * The app key, redirect address and scope name the app to the real service; the stand-in
     * consents to any.
     */
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    /**
     * The type is ignored and a code is always answered, whereas the Weibo SDK can also answer a
     * token directly.
     */
    public void authorize(final WeiboAuthListener listener, int type) {
        final Bundle values = new Bundle();
        values.putString("code", UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
