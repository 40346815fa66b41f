/*
 * Feeds posted notifications straight into NotificationService and watches what it starts. A
 * package whose key holds "Lock" is expected to set "call" to 2 and start flash in normal, vibrate
 * and silent ringer modes, while any other package starts nothing. Every posted notification,
 * switched on or not, is also expected to arrive as a local "Msg" broadcast carrying its package.
 * The second test expects "noti", "vib" in vibrate mode and "enablef" each to keep a notification
 * from starting flash.
 */
package com.quanodex.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * JUnit builds a new test object for each test, so every test gets a freshly created service.
     */
    private final NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
    private final List<String> messages = new ArrayList<>();

    private void post(String packageName) {
        // The package name is passed as both the package and the op package, with id 1 and an
        // empty Notification.
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
        // Idling the looper delivers any queued local broadcast before the next step.
        ShadowLooper.idleMainLooper();
    }

    private void ringerMode(int mode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    @Test
    public void aSwitchedOnAppFlashesInEachRingerMode() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("package"));
            }
        }, new IntentFilter("Msg"));
        // "Lock" is the value that checking an app's row stores.
        preferences.edit().putString("org.example.chat", "Lock").commit();

        for (int mode : new int[]{AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT}) {
            ringerMode(mode);
            // "call" is reset to 0 in every round, so the 2 checked below must come from this
            // post.
            preferences.edit().putInt("call", 0).commit();
            post("org.example.chat");
            assertEquals(2, preferences.getInt("call", 0));
            // Each round takes its own start off the queue, so all three modes must start flash.
            assertEquals(flash.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        }
        post("org.example.other");
        assertNull(shadowApp.getNextStartedService());
        // The unswitched package still appears, after the three switched-on posts, in the order
        // they were received.
        assertEquals(List.of("org.example.chat", "org.example.chat", "org.example.chat", "org.example.other"), messages);
    }

    @Test
    public void switchesOffKeepANotificationDark() {
        // "noti" off alone must keep the flash dark.
        preferences.edit().putString("org.example.chat", "Lock").putBoolean("noti", false).commit();
        post("org.example.chat");
        // "vib" off matters only in vibrate mode, which is why the ringer mode is set to vibrate.
        preferences.edit().putBoolean("noti", true).putBoolean("vib", false).commit();
        ringerMode(AudioManager.RINGER_MODE_VIBRATE);
        post("org.example.chat");
        preferences.edit().putBoolean("vib", true).putBoolean("enablef", false).commit();
        post("org.example.chat");
        // One null check covers all three posts, since any start would still be in the queue.
        assertNull(shadowApp.getNextStartedService());
    }
}
