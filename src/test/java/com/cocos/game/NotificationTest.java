/*
 * Local notifications scheduled, removed and cleared through AppActivity.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Everything runs on Robolectric's shadow alarm and notification services and the main looper's
 * virtual clock, so no real time passes.
 */
public class NotificationTest extends AppTestBase {
    private static void add(int id, String content, long seconds) {
        // The time is absolute epoch milliseconds sent as a string; for example, seconds = 60
        // gives the current time plus 60000.
        AppActivity.addLocalNotification(id, content, String.valueOf(System.currentTimeMillis() + seconds * 1000));
    }

    private Set<String> shown() {
        List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Notifications are identified by their text and collected into a set, so two notices with
        // the same text would count once.
        return all.stream().map(n -> n.extras.getString(Notification.EXTRA_TEXT)).collect(Collectors.toSet());
    }

    private static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void scheduledNoticesShowInTimeUnlessRemoved() {
        // With auto-schedule on, an alarm fires as soon as the looper clock passes its trigger
        // time.
        ShadowAlarmManager.setAutoSchedule(true);
        add(1, "体力已回满", 60);
        add(2, "活动开始了", 60);
        add(3, "不会出现", 120);
        add(4, "也不会出现", 180);
        AppActivity.removeLocalNotification(3);

        pass(30);
        assertTrue(shown().isEmpty());
        // After 30 + 100 = 130 virtual seconds, ids 1 and 2 (due at 60 s) have fired, id 3 was
        // removed, and id 4 (due at 180 s) is still pending.
        pass(100);
        assertEquals(Set.of("体力已回满", "活动开始了"), shown());

        AppActivity.clearLocalNotifications();
        // The 300 further seconds pass id 4's due time, so an empty set shows that clearing both
        // cancelled the pending notice and removed the ones already shown.
        pass(300);
        assertTrue(shown().isEmpty());
    }
}
