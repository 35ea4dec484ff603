/*
 * Lets the user share one piece of content through ShareSDK. The setters fill a single
 * ShareParams, and every share uses it. show lists the SDK's platforms in a dialog, and picking
 * one makes this object the platform's listener and starts the share. The SDK then calls
 * onComplete, onError or onCancel, and each posts a notification with the icon and title from
 * setNotification. show must run before any callback, because notify uses the context that show
 * saves.
 */
package com.yzq.ikan.util.sharesdk;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 一键分享：列出ShareSDK的平台供选择，分享到所选平台，结果以通知告知
 *
 */
public class OnekeyShare implements PlatformActionListener {

    private static final String CHANNEL_ID = "share";

    private Context mContext;
    private Platform.ShareParams mShareParams = new Platform.ShareParams();
    /**
     * Set only by disableSSOWhenAuthorize. It is passed to each chosen platform's SSOSetting just
     * before sharing.
     */
    private boolean mDisableSSO;
    private int mNotificationIcon;
    private String mNotificationTitle;

    public void disableSSOWhenAuthorize() {
        mDisableSSO = true;
    }

    /**
     * The icon and title of the notification that tells how the share ended.
     */
    public void setNotification(int icon, String title) {
        mNotificationIcon = icon;
        mNotificationTitle = title;
    }

    public void setTitle(String title) {
        mShareParams.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        mShareParams.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        mShareParams.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        mShareParams.setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
        mShareParams.setUrl(url);
    }

    /**
     * Shows the platforms to choose from; ShareSDK.initSDK must have run. Choosing one shares to
     * it.
     */
    public void show(Context context) {
        // The application context is kept for the notifications, because the result callbacks can
        // arrive after the dialog's activity is gone. The dialog itself is built on the caller's
        // context, since it needs a window.
        mContext = context.getApplicationContext();
        final Platform[] platforms = ShareSDK.getPlatformList();
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getName();
        }
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index into names. names was filled in the same
                        // order as platforms, so the same index picks the matching platform.
                        share(platforms[which]);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void share(Platform platform) {
        platform.SSOSetting(mDisableSSO);
        platform.setPlatformActionListener(this);
        platform.share(mShareParams);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        notify("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        notify("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        notify("分享已取消");
    }

    private void notify(String text) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification must name a channel. Creating the channel again on
            // every call reuses the same "share" id rather than adding another channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "share", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(mNotificationIcon)
                .setContentTitle(mNotificationTitle)
                .setContentText(text)
                .setAutoCancel(true);
        // The id is fixed, so each new result replaces the previous share notification instead of
        // stacking beside it.
        manager.notify(CHANNEL_ID.hashCode(), builder.build());
    }
}
