// Stand-in for the Weibo SDK (not the real SDK): told the body of an AsyncWeiboRunner request, or
// its failure.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
