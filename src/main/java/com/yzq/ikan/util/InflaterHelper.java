/*
 * Caches one LayoutInflater built from the application context, so any context passed after the
 * first call is ignored.
 */
package com.yzq.ikan.util;

import android.content.Context;
import android.view.LayoutInflater;

public class InflaterHelper {

    private static LayoutInflater mInstance;

    public static synchronized LayoutInflater getInstance(Context context) {
        if (mInstance == null) {
            mInstance = LayoutInflater.from(context.getApplicationContext());
        }
        return mInstance;
    }
}
