// Stand-in for the Weibo SDK (not the real SDK): told the result of WeiboAuth.authorize; on
// success the Bundle holds the authorization code under "code".
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
