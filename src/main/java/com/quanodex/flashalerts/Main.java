/*
 * Binds each switch and number field on the home screen to a key in the default shared
 * preferences, so the code that reads those keys sees the user's choices. Switches write on every
 * change, while number fields are written only when Save is pressed and are then read back, so the
 * screen shows what was actually stored. The test button starts and stops the flashTest service in
 * turn, storing "call" as 1 before each start, and the testing flag records which press comes
 * next. On Android 6.0 and later the screen also asks for the phone state permission.
 */
package com.quanodex.flashalerts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

/**
 * Home screen: the settings that the receivers and services read, stored in the default shared
 * preferences, a way to the app list and a way to try the saved pattern.
 */
public class Main extends AppCompatActivity {
    /**
     * The latest created instance, so Callreciver can close it when a call rings.
     */
    public static Activity activity;

    // Each switch and number field with its key and the default its readers use.
    private static final int[] SWITCH_IDS = {R.id.enableSwitch, R.id.callSwitch, R.id.ringSwitch,
            R.id.vibrateSwitch, R.id.silentSwitch, R.id.batterySwitch, R.id.dndSwitch};
    /**
     * Index i ties SWITCH_IDS[i], SWITCH_KEYS[i] and SWITCH_DEFAULTS[i] together, so the three
     * arrays must keep the same length and order; for example, index 1 pairs callSwitch with
     * "incomingcall", which defaults to true.
     */
    private static final String[] SWITCH_KEYS = {"enablef", "incomingcall", "ring", "vib", "silent", "b", "dnd"};
    private static final boolean[] SWITCH_DEFAULTS = {true, true, true, true, true, false, false};
    /**
     * The number arrays follow the same index rule, so index 0 pairs batteryLevel with "bat" and
     * its default of 10.
     */
    private static final int[] NUMBER_IDS = {R.id.batteryLevel, R.id.onTime, R.id.offTime, R.id.flashCount,
            R.id.dndFromHour, R.id.dndFromMinute, R.id.dndToHour, R.id.dndToMinute};
    private static final String[] NUMBER_KEYS = {"bat", "on", "off", "no", "onth", "ontm", "offth", "offtm"};
    private static final int[] NUMBER_DEFAULTS = {10, 200, 200, 2, 6, 0, 18, 0};

    private SharedPreferences preferences;
    /**
     * Holds true between a start and the matching stop; it lives only in this instance and starts
     * false in every new one.
     */
    private boolean testing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation replaces the reference, so it always points at the newest Main.
        Main.activity = this;
        setContentView(R.layout.activity_home);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        for (int i = 0; i < SWITCH_IDS.length; i++) {
            // The key is copied into a final local so each listener keeps the key for its own
            // switch.
            final String key = SWITCH_KEYS[i];
            SwitchCompat toggle = (SwitchCompat) findViewById(SWITCH_IDS[i]);
            toggle.setChecked(preferences.getBoolean(key, SWITCH_DEFAULTS[i]));
            // commit() writes synchronously, so a receiver or service that reads the key right
            // afterwards already sees the new value.
            toggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                    preferences.edit().putBoolean(key, isChecked).commit());
        }
        // The fields are filled from the stored values, and a key that was never saved shows its
        // default; for example, flashCount shows 2.
        showNumbers();
        findViewById(R.id.saveButton).setOnClickListener(v -> saveNumbers());
        findViewById(R.id.appsButton).setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)));
        final Button testButton = (Button) findViewById(R.id.testButton);
        testButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, flashTest.class);
            if (testing) {
                stopService(intent);
            } else {
                // Mode 1 flashes until the test is stopped.
                preferences.edit().putInt("call", 1).commit();
                // The service is started only after the commit above, so it finds "call" already
                // set to 1.
                startService(intent);
            }
            // The flag flips after the action, so the label names the next action: stop_test while
            // a test runs and test_flash otherwise.
            testing = !testing;
            testButton.setText(testing ? R.string.stop_test : R.string.test_flash);
        });

        // The phone state broadcast carries the call state only with this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The request is made only when the permission is missing; 1 is the request code that
            // a result callback would receive.
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    private void showNumbers() {
        for (int i = 0; i < NUMBER_IDS.length; i++) {
            EditText field = (EditText) findViewById(NUMBER_IDS[i]);
            field.setText(String.valueOf(preferences.getInt(NUMBER_KEYS[i], NUMBER_DEFAULTS[i])));
        }
    }

    /**
     * Stores each field that holds a number; an empty or unreadable field keeps the stored value.
     */
    private void saveNumbers() {
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < NUMBER_IDS.length; i++) {
            EditText field = (EditText) findViewById(NUMBER_IDS[i]);
            try {
                // trim() lets " 50 " parse, and a leading minus is accepted. An empty field, other
                // text or a number outside the int range throws, and putInt is skipped: with "bat"
                // stored as 15, an empty battery field leaves it at 15.
                editor.putInt(NUMBER_KEYS[i], Integer.parseInt(field.getText().toString().trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        // All the accepted fields are written together in one commit.
        editor.commit();
        // Reading the values back replaces any rejected text with the stored number, so an emptied
        // battery field shows 15 again.
        showNumbers();
    }
}
