/*
 * Logs uncaught exceptions app-wide and then passes them on. init stores the context and uid,
 * keeps whatever default handler was installed, and installs the single shared instance in its
 * place. uncaughtException then logs the crash with the package, thread name and uid before
 * handing it to the kept handler. init must run before any crash, since uncaughtException reads
 * the context that init stores.
 */
package com.yzq.ikan.util;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获：记录崩溃后交给原来的处理器
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler mInstance;

    private Context mContext;
    private String mUid;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    /**
     * Installs this as the default handler. The handler found there before gets every crash
     * after it is recorded. uid may be null for a visitor.
     */
    public void init(Context context, String uid) {
        mContext = context;
        mUid = uid;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init finds this instance already installed. Skipping it here keeps the earlier
        // handler, rather than pointing mDefaultHandler at this object, which would make
        // uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash in " + mContext.getPackageName() + " thread " + thread.getName() + " uid " + mUid, ex);
        // With no earlier handler the crash is only logged, and nothing further happens to the
        // thread here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
