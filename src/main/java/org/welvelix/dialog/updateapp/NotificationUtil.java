/*
 * Shows one download-progress notification and updates it under a fixed id. The constructor posts
 * an empty notification at once. setProgress then reposts the same builder with a 0–100 bar and
 * cancels the notification at 100. The title and text setters only change the builder, so their
 * values appear at the next repost. ceShi drives a simulated run on a background thread.
 */
package org.welvelix.dialog.updateapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.welvelix.R;

public class NotificationUtil {
    private Context mContext;
    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private int progress = 0;
    /**
     * notify and cancel both use this id, so every post replaces the one notification and cancel
     * removes it.
     */
    private int notificationId = 8532;

    private String ContentTitle = "";
    private String ContentText = "";

    private String channelId = "my_channel_01";
    private String name = "我是渠道名字";

    public NotificationUtil(Context context) {
        this.mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        sendNotification();
    }

    private void sendNotification() {
        builder = new Notification.Builder(mContext)
                .setFullScreenIntent(null, false)
                .setContentTitle(ContentTitle)
                .setContentText(ContentText)
                .setSmallIcon(R.mipmap.icon_logo)
                .setAutoCancel(true)
                .setOngoing(false)
                ;
        // From Android 8.0 a notification with no channel is not shown, so the low-importance
        // channel is created and attached first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Does not repost, so the new text appears only when setProgress next calls notify.
     */
    public NotificationUtil setContentText(String ContentText) {
        this.ContentText = ContentText;
        builder.setContentText(ContentText);
        return this;
    }

    public NotificationUtil setContentTitle(String ContentTitle) {
        this.ContentTitle = ContentTitle;
        builder.setContentTitle(ContentTitle);
        return this;
    }

    public void reset() {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * pos is a percentage against a maximum of 100. Any value other than 100 reposts the
     * notification, and 100 removes it instead.
     */
    public void setProgress(int pos){
        if (builder == null){
            return;
        }

        builder.setProgress(100,pos,false);
        builder.setContentTitle("下载中...");

        if (pos == 100) {
            builder.setContentTitle("下载完成");
            notificationManager.cancel(notificationId);
        } else {
            notificationManager.notify(notificationId, builder.build());
        }

    }

    public void ceShi(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The post-increment compares the old value, so the calls run setProgress(1)
                // through setProgress(100) every 100 ms. That is about 10 seconds when progress
                // starts at 0. The field is not reset, so a second call finds it at 101 and does
                // nothing.
                while (progress++ < 100) {
                    setProgress(progress);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }
}
