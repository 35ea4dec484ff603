/*
 * Holds one Volley request queue for the app and applies a shared retry policy and a tag to each
 * request before queuing it. Requests added without a tag share a default tag, and cancelAll
 * clears both the context-tagged requests and every default-tagged one.
 */
package com.yzq.ikan.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

public class NetworkHelper {
    private static NetworkHelper mInstance;
    private RequestQueue mQueue;
    private RetryPolicy mRetryPolicy;
    private final int SOCKET_TIME_OUT = 30000;
    private final String DEFAULT_TAG = "null";

    private NetworkHelper(Context context) {
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
        mRetryPolicy = new DefaultRetryPolicy(SOCKET_TIME_OUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public static synchronized NetworkHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkHelper(context);
        }
        return mInstance;
    }

    public void add(Request<?> request, Object tag) {
        request.setTag(tag);
        request.setRetryPolicy(mRetryPolicy);
        mQueue.add(request);
    }

    public void add(Request<?> request) {
        request.setTag(DEFAULT_TAG);
        request.setRetryPolicy(mRetryPolicy);
        mQueue.add(request);
    }

    public void cancelAll(Context context) {
        mQueue.cancelAll(context);
        // Default-tagged requests are cancelled whatever context is passed, so this also drops
        // untagged requests started by other screens.
        mQueue.cancelAll(DEFAULT_TAG);
    }
}
