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

import res.Ids;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void settingsReachTheKeysTheServicesRead() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        preferences.edit().putInt("bat", 15).commit();

        main.findViewById(Ids.callSwitch).performClick();
        ((EditText) main.findViewById(Ids.onTime)).setText("50");
        ((EditText) main.findViewById(Ids.batteryLevel)).setText("");
        main.findViewById(Ids.saveButton).performClick();
        assertFalse(preferences.getBoolean("incomingcall", true));
        assertEquals(50, preferences.getInt("on", 0));
        assertEquals(15, preferences.getInt("bat", 0));
        assertEquals("15", ((EditText) main.findViewById(Ids.batteryLevel)).getText().toString());

        // With calls switched off, a ringing call starts nothing.
        main.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main.getApplication()).getNextStartedService());

        main.findViewById(Ids.appsButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(Ids.testButton).performClick();
        assertEquals(flashTest.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(1, preferences.getInt("call", 0));
        main.findViewById(Ids.testButton).performClick();
        assertEquals(flashTest.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }
}
