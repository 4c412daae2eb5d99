// Stand-in for the Alibaba Cloud push SDK (EMAS CloudPushService), which no registry serves.
// The service's side of a push: each method sends the broadcast the service would send to this app's own package,
// where the manifest-registered MessageReceiver turns it into its callback.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class PushDelivery {

    /** A notification arrived: MessageReceiver.onNotification(context, title, summary, extras). */
    public static void deliverNotification(Context context, String title, String summary, Map<String, String> extras) {
        Intent intent = intent(context, MessageReceiver.ACTION_RECEIVE, title, summary);
        intent.putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION);
        intent.putExtra(MessageReceiver.EXTRA_EXTRA_MAP, new HashMap<>(extras));
        context.sendBroadcast(intent);
    }

    /** A custom message arrived: MessageReceiver.onMessage(context, CPushMessage(messageId, title, content)). */
    public static void deliverMessage(Context context, String messageId, String title, String content) {
        Intent intent = intent(context, MessageReceiver.ACTION_RECEIVE, title, content);
        intent.putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_MESSAGE);
        intent.putExtra(MessageReceiver.EXTRA_MESSAGE_ID, messageId);
        context.sendBroadcast(intent);
    }

    /** The user opened a notification: MessageReceiver.onNotificationOpened(context, title, summary, extraJson). */
    public static void deliverNotificationOpened(Context context, String title, String summary, String extraJson) {
        Intent intent = intent(context, MessageReceiver.ACTION_NOTIFICATION_OPENED, title, summary);
        intent.putExtra(MessageReceiver.EXTRA_EXTRA, extraJson);
        context.sendBroadcast(intent);
    }

    /** The user removed a notification: MessageReceiver.onNotificationRemoved(context, messageId). */
    public static void deliverNotificationRemoved(Context context, String messageId) {
        Intent intent = intent(context, MessageReceiver.ACTION_NOTIFICATION_REMOVED, null, null);
        intent.putExtra(MessageReceiver.EXTRA_MESSAGE_ID, messageId);
        context.sendBroadcast(intent);
    }

    private static Intent intent(Context context, String action, String title, String summary) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(MessageReceiver.EXTRA_SUMMARY, summary);
        return intent;
    }
}
