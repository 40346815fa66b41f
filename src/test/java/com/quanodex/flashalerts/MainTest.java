/*
 * Runs Main with Robolectric and checks the settings flow. The test expects the switches and the
 * Save button to write the keys the services read, an empty field to keep its stored value, and a
 * ringing call to start nothing while calls are off. It also expects the apps and test buttons to
 * start the right components.
 */
package com.quanodex.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void settingsReachTheKeysTheServicesRead() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        // Stored before saving, so the empty battery field below has to leave 15 in place.
        preferences.edit().putInt("bat", 15).commit();

        // callSwitch starts checked because its default is true, so one click turns "incomingcall"
        // off.
        main.findViewById(R.id.callSwitch).performClick();
        ((EditText) main.findViewById(R.id.onTime)).setText("50");
        ((EditText) main.findViewById(R.id.batteryLevel)).setText("");
        main.findViewById(R.id.saveButton).performClick();
        // The true fallback means that reading false proves the switch wrote the key.
        assertFalse(preferences.getBoolean("incomingcall", true));
        assertEquals(50, preferences.getInt("on", 0));
        assertEquals(15, preferences.getInt("bat", 0));
        // After saving, the emptied field shows the stored 15 again.
        assertEquals("15", ((EditText) main.findViewById(R.id.batteryLevel)).getText().toString());

        // With calls switched off, a ringing call starts nothing.
        main.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Idling the looper delivers the broadcast to the registered receivers before the check.
        ShadowLooper.idleMainLooper();
        // null means that no service was started at all.
        assertNull(shadowOf(main.getApplication()).getNextStartedService());

        main.findViewById(R.id.appsButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.testButton).performClick();
        // The first press starts flashTest and stores "call" as 1; the second press stops it.
        assertEquals(flashTest.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(1, preferences.getInt("call", 0));
        main.findViewById(R.id.testButton).performClick();
        assertEquals(flashTest.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }
}
