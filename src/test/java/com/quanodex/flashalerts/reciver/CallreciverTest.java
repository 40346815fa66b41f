/*
 * Sends phone state broadcasts to the app and checks the call receiver. Ringing is expected to
 * store "call" as 1 and start Transpaent and flash, while off-hook and idle each stop flash. Then
 * each of five switches, turned off alone with the ringer mode it governs, is expected to keep a
 * ringing call from starting anything.
 */
package com.quanodex.flashalerts.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.quanodex.flashalerts.flash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallreciverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the looper makes the receiver run before the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ringingStartsTheFlashAndHangingUpStopsIt() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // A ringing call stores "call" as 1.
        assertEquals(1, preferences.getInt("call", 0));
        assertEquals(Transpaent.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertEquals(flash.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // Answering the call stops flash, and so does hanging up.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(flash.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(flash.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    private void assertRingingStartsNothing(String key, int ringerMode) {
        // Clearing first undoes the key turned off by the previous call, so only this key is off
        // and all others fall back to their defaults.
        preferences.edit().clear().putBoolean(key, false).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // The key is the failure message, so a failure names the switch that did not work.
        assertNull(key, shadowApp.getNextStartedService());
        assertNull(key, shadowApp.getNextStartedActivity());
    }

    @Test
    public void eachSwitchKeepsARingingCallDark() {
        assertRingingStartsNothing("enablef", AudioManager.RINGER_MODE_NORMAL);
        assertRingingStartsNothing("incomingcall", AudioManager.RINGER_MODE_NORMAL);
        assertRingingStartsNothing("ring", AudioManager.RINGER_MODE_NORMAL);
        assertRingingStartsNothing("vib", AudioManager.RINGER_MODE_VIBRATE);
        assertRingingStartsNothing("silent", AudioManager.RINGER_MODE_SILENT);
    }
}
