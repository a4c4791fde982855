/*
 * Runs as a started service that moves itself to the foreground with a notification that opens the
 * main activity. When destroyed it removes that notification and sends a broadcast. The static
 * helpers start and stop any given service class through an explicit intent.
 */
package com.dravitia.sdk.plugins.gleesdk.deamonservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dravitia.sdklibs.utils.PluginHelper;

public class DeamonService extends Service {


    String anotherName = "";
    /**
     * Explicit intent by class, so the class passed in must be a service declared for this app.
     */
    public static void startThisService(final Context context, final Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        context.startService(intent);
    }

    public static void stopThisService(final Context context, final Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        context.stopService(intent);
    }



    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Tapping the notification opens the main activity's class; FLAG_IMMUTABLE stops the
        // receiver from changing the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, PluginHelper.getMainActivity().getClass()), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = null;
        // Notification.Builder.build exists from API 16; on older versions no notification is
        // built and the service does not move to the foreground.
        // From API 26 a notification needs a channel, and every notification needs a small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel("deamon", "Titlex", NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, "deamon");
            } else {
                builder = new Notification.Builder(this);
            }
            notification = builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Titlex")
                    .setContentText("Messagex")
                    .setContentIntent(pendingIntent).build();
        }

        // A foreground notification id must not be 0.
        if (notification != null) {
            startForeground(1, notification);
        }

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }


    @Override
    public void onDestroy() {
        Log.e("DeamonSS", "DeamonService:onDestroy");

        super.onDestroy();

        // Passing true also removes the notification.
        stopForeground(true);

        // Sends a broadcast whose action is anotherName as the service goes away.
        sendBroadcast(new Intent(anotherName));
    }


}
