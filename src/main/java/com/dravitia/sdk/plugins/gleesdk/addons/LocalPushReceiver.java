/*
 * Shows a local notification when its alarm goes off; the notification opens the app.
 */
package com.dravitia.sdk.plugins.gleesdk.addons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LocalPushReceiver extends BroadcastReceiver {
    /**
     * MyLocalPush appends the identifier to this prefix, so each notice's alarm intent has its own
     * action. Extras alone do not tell pending intents apart.
     */
    static final String ACTION = "com.dravitia.localpush.";
    static final String EXTRA_ID = "identifier";
    static final String EXTRA_CONTENT = "content";
    /**
     * Every notice uses id 0, and the identifier given as the tag is what separates them. A second
     * notice with the same identifier therefore replaces the first.
     */
    static final int NOTIFY_ID = 0;
    private static final String CHANNEL = "local_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is needed from Android 8 on. Creating a channel that already exists does
            // not reset the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "通知", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The title is the app's label, and the text is the content that the alarm intent carries.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(intent.getStringExtra(EXTRA_ID), NOTIFY_ID, builder.build());
    }
}
