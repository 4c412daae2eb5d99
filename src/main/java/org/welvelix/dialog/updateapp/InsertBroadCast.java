/*
 * Lets the app ask itself to run the install step through a broadcast. resume registers a new
 * non-exported receiver for one fixed action, sendBroadCast sends that action only to this app's
 * own package, and onReceive then calls AppUtils.install. A broadcast sent before resume or after
 * pause reaches no receiver here. pause unregisters the instance that the last resume stored.
 */
package org.welvelix.dialog.updateapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import org.welvelix.util.AppUtils;

public class InsertBroadCast extends BroadcastReceiver {

    private static final String action = "com.galravo.goldrush.receiver.InsertBroadCast";
    private static InsertBroadCast insertBroadCast;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.install(context);
    }

    public static void resume(Context context) {
        insertBroadCast = new InsertBroadCast();

        IntentFilter intentFilter = new IntentFilter(action);

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        ContextCompat.registerReceiver(context, insertBroadCast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void pause(Context context) {
        try {
            if (insertBroadCast != null) {
                context.unregisterReceiver(insertBroadCast);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void sendBroadCast(Context context) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
