/*
 * Sets up app-wide helpers, a crash handler tied to the current user's uid, and two push callbacks
 * registered with the Umeng PushAgent. When a push notification arrives, the message handler saves
 * it as a JSON row through DBHelper on the main thread. When a notification with a custom action
 * is tapped, the click handler deletes that message's row, records its "t" type and "i" content in
 * fields, and starts MyActivity. getLaunchType and getLaunchContent expose those two fields until
 * resetLaunch puts back PUSH_NO and an empty string.
 */
package com.yzq.ikan;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.CrashHandler;
import com.yzq.ikan.util.DBHelper;
import com.yzq.ikan.util.DataBackuper;
import com.yzq.ikan.util.InflaterHelper;
import com.yzq.ikan.util.NetworkHelper;
import com.yzq.ikan.util.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Shared by both push callbacks: the message handler adds rows keyed by msg_id, and the click
     * handler deletes them by the same id.
     */
    private DBHelper mDBHelper;
    /**
     * Push type of the last tapped notification, or Constants.PUSH_NO when none is pending.
     */
    private int mLaunchType;
    /**
     * Starts as an empty string, but becomes null after a tap on a push that has no "i" extra.
     */
    private String mLaunchContent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Each singleton is first obtained here, with the Application as its context.
        InflaterHelper.getInstance(this);
        NetworkHelper.getInstance(this);
        DataBackuper.getInstance(this);
        User.getInstance(this);
        mDBHelper = DBHelper.getInstance(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        // The crash handler is given the uid that User reports at start-up.
        crashHandler.init(getApplicationContext(), User.getInstance(this).getUid());

        mLaunchType = Constants.PUSH_NO;
        mLaunchContent = "";

        // Runs when the user taps a notification whose action is custom.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                String type = msg.extra.get("t");
                // This may be null when the push carries no "i" extra, and it is stored as is.
                String launchContent = msg.extra.get("i");
                String id = msg.msg_id;
                try {
                    mLaunchType = Integer.valueOf(type);
                } catch (NumberFormatException e) {
                    // A missing or non-numeric type opens the activity without launch routing.
                    mLaunchType = Constants.PUSH_NO;
                }
                mLaunchContent = launchContent;
                // Removes the stored copy of the tapped message, matched by the same msg_id the
                // message handler saved.
                mDBHelper.delete(id);
                Intent intent = new Intent(getApplicationContext(), MyActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from the
                // Application context, not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };
        PushAgent.getInstance(this).setNotificationClickHandler(notificationClickHandler);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, final UMessage uMessage) {
                // The superclass call keeps the default notification handling before the message
                // is stored.
                super.dealWithNotificationMessage(context, uMessage);
                // The storage work is posted to the main looper, so the DBHelper add runs on the
                // main thread.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String id = uMessage.msg_id;
                        String title = uMessage.title;
                        String ticker = uMessage.ticker;
                        String content = uMessage.text;
                        String type = uMessage.extra.get("t");
                        String launchContent = uMessage.extra.get("i");
                        // Messages whose type is "1", or whose text is null or empty, are not
                        // stored. A message without a type is stored.
                        if (!"1".equalsIgnoreCase(type)) {
                            if (content != null && !content.equalsIgnoreCase("")) {
                                Date date = new Date();
                                // Formatting today as yyyy-MM-dd and parsing it back cuts off the
                                // clock time, so l is the local midnight of the receiving day in
                                // milliseconds.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String time = simpleDateFormat.format(date);
                                try {
                                    date = simpleDateFormat.parse(time);
                                } catch (ParseException e) {
                                    // If parsing fails, date keeps the current time, so l still
                                    // includes hours and minutes.
                                    e.printStackTrace();
                                }
                                long l = date.getTime();
                                try {
                                    // The "t" and "i" keys use the same names as the push extras.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("title", title);
                                    jsonObject.put("content", content);
                                    jsonObject.put("t", type);
                                    jsonObject.put("i", launchContent);
                                    jsonObject.put("time", time);
                                    jsonObject.put("id", id);
                                    jsonObject.put("ticker", ticker);
                                    jsonObject.put("l", l);
                                    mDBHelper.add(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        };

        PushAgent.getInstance(this).setMessageHandler(messageHandler);
    }

    public int getLaunchType() {
        return mLaunchType;
    }

    public String getLaunchContent() {
        return mLaunchContent;
    }

    /**
     * Clears the pending launch, so a later read of getLaunchType returns PUSH_NO until another
     * notification is tapped.
     */
    public void resetLaunch() {
        mLaunchType = Constants.PUSH_NO;
        mLaunchContent = "";
    }
}
