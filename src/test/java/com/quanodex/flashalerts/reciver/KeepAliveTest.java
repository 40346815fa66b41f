/*
 * Checks the keep-alive path. A boot broadcast is expected to register two more phone state
 * receivers and to re-enable a disabled NotificationService that is listed as a notification
 * listener; a second boot must not add more receivers, and with "enablef" off nothing is
 * registered. The listener is expected to schedule a Bootreciver alarm when created and a
 * RepeatetReciver alarm when destroyed, the latter only while alerts are on.
 */
package com.quanodex.flashalerts.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quanodex.flashalerts.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    private final ComponentName listener = new ComponentName(app, NotificationService.class);

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootRegistersTheReceiversAndReenablesTheListener() {
        // Lists the service in the secure setting of enabled notification listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        // The component is disabled first, so the enabled state checked later can only come from
        // the boot.
        app.getPackageManager().setComponentEnabledSetting(listener, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // The count taken before the boot includes receivers that are already registered.
        int callReceivers = shadowOf(app).getReceiversForIntent(ringing).size();
        boot();
        // The boot must add exactly two receivers.
        assertEquals(callReceivers + 2, shadowOf(app).getReceiversForIntent(ringing).size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listener));
        // A later boot replaces the receivers instead of adding more.
        boot();
        // Still exactly two more after the second boot.
        assertEquals(callReceivers + 2, shadowOf(app).getReceiversForIntent(ringing).size());
    }

    @Test
    public void withAlertsOffBootStartsNothing() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enablef", false).commit();
        int callReceivers = shadowOf(app).getReceiversForIntent(ringing).size();
        boot();
        // With alerts off, the receiver count is unchanged.
        assertEquals(callReceivers, shadowOf(app).getReceiversForIntent(ringing).size());
    }

    private String nextAlarmReceiver(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // operation is the alarm's PendingIntent, whose saved intent names the target receiver;
        // null means no alarm is left.
        return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void theListenerSetsAlarmsToComeBack() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        // getNextScheduledAlarm removes the alarm it returns, so each call sees the next one;
        // creating the service scheduled Bootreciver.
        assertEquals(Bootreciver.class.getName(), nextAlarmReceiver(alarms));
        service.destroy();
        // Destroying the service scheduled RepeatetReciver.
        assertEquals(RepeatetReciver.class.getName(), nextAlarmReceiver(alarms));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enablef", false).commit();
        Robolectric.buildService(NotificationService.class).create().destroy();
        assertEquals(Bootreciver.class.getName(), nextAlarmReceiver(alarms));
        // With alerts off, creation still scheduled Bootreciver but destruction scheduled nothing.
        assertNull(nextAlarmReceiver(alarms));
    }
}
