/*
 * The SDK's local notifications. Each notice is an alarm that wakes LocalPushReceiver after its
 * interval, which then shows the notice's content. The identifiers scheduled are kept in the
 * preferences, so removeAllPushes also reaches those of an earlier run.
 */
package com.dravitia.sdk.plugins.gleesdk.addons;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.dravitia.sdk.isdkplugin.channelplugin.ChannelPlugin;
import com.dravitia.sdk.isdkplugin.localpush.LocalPushBase;
import com.dravitia.sdk.isdkplugin.localpush.params.AddNotifiesParams;
import com.dravitia.sdk.isdkplugin.localpush.params.NotifyTemplate;
import com.dravitia.sdk.isdkplugin.localpush.params.RemoveAllLocalNotifiesParams;
import com.dravitia.sdk.isdkplugin.localpush.params.RemoveLocalNotifiesParams;
import com.dravitia.sdklibs.common.AnyResult;
import com.dravitia.sdklibs.tasks.TaskCallback;

import java.util.HashSet;
import java.util.Set;

public class MyLocalPush extends LocalPushBase {
    /**
     * This is the preference key of the identifier set in the "localpush" preferences file.
     */
    private static final String SCHEDULED = "scheduled";

    private ChannelPlugin plugin;

    @Override
    public void init(ChannelPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The context is fetched through the plugin on every call. It needs the main activity to be
     * set, which GleeSDK.initActivity does before loading plugins.
     */
    private Context context() {
        return plugin.getMainActivity();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences("localpush", Context.MODE_PRIVATE);
    }

    /**
     * A copy that may be changed, then saved with saveScheduled.
     */
    private Set<String> scheduled() {
        // The set that getStringSet returns must not be changed in place, so a copy is made. A
        // missing key gives an empty set.
        return new HashSet<>(prefs().getStringSet(SCHEDULED, new HashSet<>()));
    }

    private void saveScheduled(Set<String> scheduled) {
        // apply writes to disk in the background, but a later read in the same process already
        // sees the new set.
        prefs().edit().putStringSet(SCHEDULED, scheduled).apply();
    }

    private PendingIntent alarmIntent(String identifier, String content) {
        Intent intent = new Intent(context(), LocalPushReceiver.class);
        // Putting the identifier in the action keeps each notice's pending intent separate, since
        // the request code 0 is shared and extras are not compared.
        intent.setAction(LocalPushReceiver.ACTION + identifier);
        intent.putExtra(LocalPushReceiver.EXTRA_ID, identifier);
        intent.putExtra(LocalPushReceiver.EXTRA_CONTENT, content);
        // FLAG_UPDATE_CURRENT puts the new content into an existing pending intent with the same
        // identifier.
        return PendingIntent.getBroadcast(context(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void addPushes(AddNotifiesParams params, TaskCallback<AnyResult> callback) {
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        Set<String> scheduled = scheduled();
        for (NotifyTemplate notice : params.notices) {
            // The time counts from boot, sleep included, so an interval of 60000 fires about a
            // minute after this call. Setting an alarm with an equal pending intent replaces the
            // earlier alarm, so adding an identifier again reschedules it.
            alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + notice.interval,
                    alarmIntent(notice.identifier, notice.content));
            scheduled.add(notice.identifier);
        }
        saveScheduled(scheduled);
        // Success means the alarms are set, not that any notice has been shown.
        callback.onSuccess(new AnyResult());
    }

    @Override
    public void removePushesByID(RemoveLocalNotifiesParams params, TaskCallback<AnyResult> callback) {
        // Identifiers that were never scheduled do no harm: nothing is cancelled and nothing is
        // removed.
        cancel(params.identifiers);
        callback.onSuccess(new AnyResult());
    }

    @Override
    public void removeAllPushes(RemoveAllLocalNotifiesParams params, TaskCallback<AnyResult> callback) {
        // cancel removes each identifier it is given, so the saved set is empty afterwards.
        cancel(scheduled().toArray(new String[0]));
        callback.onSuccess(new AnyResult());
    }

    /**
     * Cancels the alarms and takes down the notices already shown.
     */
    private void cancel(String[] identifiers) {
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> scheduled = scheduled();
        for (String identifier : identifiers) {
            // Null content still matches, because the alarm is found by action and target, not by
            // extras.
            alarms.cancel(alarmIntent(identifier, null));
            // This is the same tag and id the receiver used in notify, so a notice already on
            // screen is taken down.
            notifications.cancel(identifier, LocalPushReceiver.NOTIFY_ID);
            scheduled.remove(identifier);
        }
        saveScheduled(scheduled);
    }
}
