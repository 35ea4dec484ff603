// Stand-in for the Weibo SDK (not the real SDK): a failed sign-in or API request.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
