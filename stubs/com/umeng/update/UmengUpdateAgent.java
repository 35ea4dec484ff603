// Stand-in for the Umeng update SDK (not the real SDK): an update check asks a service that
// always answers "no update" (status 1); the answer reaches the listener set at the time of the
// check, later, on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener mUpdateListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        mUpdateListener = listener;
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = mUpdateListener;
        final UpdateResponse response = new UpdateResponse();
        response.hasUpdate = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, response);
                }
            }
        });
    }
}
