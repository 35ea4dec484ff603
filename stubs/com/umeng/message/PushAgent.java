// Stand-in for the Umeng push SDK (not the real SDK): the push agent. It keeps the message and
// click handlers the app gives it, registers the device (a registration id kept in preferences,
// which UmengRegistrar reads) and remembers aliases. A run delivers a message by calling the
// handlers it holds (getMessageHandler / getNotificationClickHandler), as the push service would.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
    static final String PREFS = "umeng_push_stand_in";
    static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_ALIAS = "alias_";
    private static final String TAG = "PushAgent";

    private static PushAgent mInstance;
    private Context mContext;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mNotificationClickHandler;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * One agent per process. Its state lives in the preferences of the latest caller's
     * application, so a new application instance sees its own registration.
     */
    public static synchronized PushAgent getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PushAgent(context);
        } else {
            mInstance.mContext = context.getApplicationContext();
        }
        return mInstance;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        mMessageHandler = messageHandler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        mNotificationClickHandler = notificationClickHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    public boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    /**
     * Registers the device: a new registration id is stored and handed to the callback, which
     * runs later on the main looper, as the service answers after the call returns.
     */
    public void enable(final IUmengRegisterCallback callback) {
        String id = prefs().getString(KEY_REGISTRATION_ID, "");
        // A stored id is reused, so enable answers the same id every time, whereas the Umeng SDK
        // gets the id from its service.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        prefs().edit().putBoolean(KEY_ENABLED, true).putString(KEY_REGISTRATION_ID, id).commit();
        final String registrationId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRegistered(registrationId);
                }
            }
        });
    }

    /**
     * Only logs here; the Umeng SDK reports the app launch to its push statistics.
     */
    public void onAppStart() {
        Log.i(TAG, "app start, registration id " + UmengRegistrar.getRegistrationId(mContext));
    }

    /**
     * Remembers the alias under its type and answers true.
     */
    public boolean addAlias(String alias, String type) {
        // Nothing leaves the device, and a later alias of the same type replaces this one; the
        // Umeng SDK sends the alias to its service.
        prefs().edit().putString(KEY_ALIAS + type, alias).commit();
        return true;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
