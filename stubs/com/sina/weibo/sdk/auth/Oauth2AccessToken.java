// Stand-in for the Weibo SDK (not the real SDK): the access token answered by
// /oauth2/access_token, {"uid":..,"access_token":..,"expires_in":seconds}.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken {
    private String mUid = "";
    private String mToken = "";
    private long mExpiresTime = 0;

    /**
     * Returns null when the answer is not a JSON object. expires_in counts seconds from now.
     */
    public static Oauth2AccessToken parseAccessToken(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Oauth2AccessToken token = new Oauth2AccessToken();
            // Only uid, token and expiry are kept; the Weibo SDK's token also keeps the refresh
            // token from the answer.
            token.mUid = object.optString("uid");
            token.mToken = object.optString("access_token");
            long expiresIn = object.optLong("expires_in", 0);
            token.mExpiresTime = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
            return token;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Valid while it has a token and its expiry lies ahead.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && mExpiresTime != 0 && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Expiry in epoch milliseconds.
     */
    public long getExpiresTime() {
        return mExpiresTime;
    }
}
