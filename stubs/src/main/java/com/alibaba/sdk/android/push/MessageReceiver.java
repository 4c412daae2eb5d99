// Stand-in for the Alibaba Cloud push SDK (EMAS CloudPushService), which no registry serves.
// The receiver the app extends and registers in its manifest for ACTION_RECEIVE, ACTION_NOTIFICATION_OPENED and
// ACTION_NOTIFICATION_REMOVED: onReceive turns the service's broadcast (see PushDelivery) into the callbacks.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    /** ACTION_RECEIVE: TYPE_NOTIFICATION, TYPE_NOTIFICATION_IN_APP or TYPE_MESSAGE. */
    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_NOTIFICATION_IN_APP = "notificationInApp";
    public static final String TYPE_MESSAGE = "message";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    /** The notification's summary or the message's content. */
    public static final String EXTRA_SUMMARY = "summary";
    /** A HashMap<String, String> of the notification's extra fields. */
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    /** ACTION_NOTIFICATION_OPENED: the extra fields as JSON text. */
    public static final String EXTRA_EXTRA = "extra";
    /** ACTION_NOTIFICATION_OPENED: true when the notification was set to open nothing. */
    public static final String EXTRA_NO_ACTION = "noAction";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        if (ACTION_RECEIVE.equals(action)) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            Map<String, String> extraMap = (Map<String, String>) intent.getSerializableExtra(EXTRA_EXTRA_MAP);
            if (extraMap == null) {
                extraMap = new HashMap<>();
            }
            if (TYPE_MESSAGE.equals(type)) {
                onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), title, summary));
            } else if (TYPE_NOTIFICATION_IN_APP.equals(type)) {
                onNotificationReceivedInApp(context, title, summary, extraMap, intent.getIntExtra(EXTRA_OPEN_TYPE, 1),
                        intent.getStringExtra(EXTRA_OPEN_ACTIVITY), intent.getStringExtra(EXTRA_OPEN_URL));
            } else if (TYPE_NOTIFICATION.equals(type)) {
                onNotification(context, title, summary, extraMap);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            if (intent.getBooleanExtra(EXTRA_NO_ACTION, false)) {
                onNotificationClickedWithNoAction(context, title, summary, intent.getStringExtra(EXTRA_EXTRA));
            } else {
                onNotificationOpened(context, title, summary, intent.getStringExtra(EXTRA_EXTRA));
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        }
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extra);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extra);
}
