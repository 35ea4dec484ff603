// Stand-in for the Umeng analytics SDK (not the real SDK): records page sessions in the log
// instead of sending them to the analytics service.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "session resumed: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session paused: " + context.getClass().getName());
    }
}
