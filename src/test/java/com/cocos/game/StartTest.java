/*
 * The start: the SDK comes up with the task-root activity and goes down with it.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dravitia.sdk.isdkplugin.common.PluginManager;
import com.dravitia.sdk.plugins.gleesdk.deamonservices.DeamonService;
import com.dravitia.sdk.plugins.googlepay.MyChannelPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The base class starts AppActivity as the task root; this test checks what that start set up and
 * what destroy stops.
 */
public class StartTest extends AppTestBase {
    @Test
    public void taskRootStartsTheSdkAndDestroyStopsIt() {
        PluginManager plugins = PluginManager.getInstance();
        // Plugins are looked up by name, and each must provide the part this app uses.
        assertNotNull(plugins.getPlugin("bus").getLocalPush());
        assertNotNull(plugins.getPlugin("gleeaccount").getServedUser());
        assertNotNull(plugins.getPlugin("gleemobile").getServedUser());
        assertEquals(MyChannelPlugin.class, plugins.getPlugin("googlepay").getClass());
        assertNotNull(plugins.getPlugin("googlepay").getShop());

        assertArrayEquals(new String[] { "android.permission.POST_NOTIFICATIONS" },
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the start intent but does not run the service, so the test builds it
        // from that intent.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DeamonService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        DeamonService service = Robolectric.buildService(DeamonService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // A foreground service needs a non-zero notification id, a small icon and, on Android 8
        // and later, an existing channel; the next checks cover these three.
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shown.getSmallIcon());
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));

        // Taking the activity through pause, stop and destroy must stop the daemon service that
        // was started at launch.
        controller.pause().stop().destroy();
        Intent stopped = shadowOf(activity).getNextStoppedService();
        assertEquals(DeamonService.class.getName(), stopped.getComponent().getClassName());
    }
}
