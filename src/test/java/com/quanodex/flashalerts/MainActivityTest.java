/*
 * Checks the app list screen using three launcher apps, one of which is also registered as the
 * home app. The list is expected to show only the two others, sorted by label, and each row's
 * switch writes a value under its package name. The test also checks that the action bar shows the
 * up arrow and a custom view whose notification switch writes "noti", and that both back and up
 * open Main.
 */
package com.quanodex.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Builds a fake launcher entry. The package name is set on both activityInfo and
     * applicationInfo, so code that reads it from either place finds the same value.
     */
    private static ResolveInfo app(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Start";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void listsAppsByLabelAndStoresTheSwitches() throws InterruptedException {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addResolveInfoForIntent(launcher, app("org.example.zeta", "Zeta"));
        packages.addResolveInfoForIntent(launcher, app("org.example.home", "Home"));
        packages.addResolveInfoForIntent(launcher, app("org.example.alpha", "Alpha"));
        // The same package is also offered as the home app, and the list is expected to leave it
        // out.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                app("org.example.home", "Home"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.appList);
        // The list fills in asynchronously, so this polls up to 100 times at 50 ms, about 5 s in
        // all, and idles the main looper each time so that a posted adapter update can run.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ListAdapter adapter = list.getAdapter();
        assertNotNull("the apps did not load", adapter);
        // Three launcher apps minus the home app leaves 2 rows.
        assertEquals(2, adapter.getCount());
        assertEquals("Alpha", ((TextView) adapter.getView(0, null, list).findViewById(R.id.appLabel)).getText().toString());
        assertEquals("Zeta", ((TextView) adapter.getView(1, null, list).findViewById(R.id.appLabel)).getText().toString());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SwitchCompat zeta = adapter.getView(1, null, list).findViewById(R.id.appToggle);
        zeta.setChecked(true);
        // Checking a row stores "Lock" under its package name.
        assertEquals("Lock", preferences.getString("org.example.zeta", null));
        zeta.setChecked(false);
        // Unchecking stores the package name itself rather than removing the key.
        assertEquals("org.example.zeta", preferences.getString("org.example.zeta", null));

        ActionBar bar = activity.getSupportActionBar();
        // Masking with both flags checks that both are set, whatever other display options are
        // also on.
        int shown = ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM;
        assertEquals(shown, bar.getDisplayOptions() & shown);
        bar.getCustomView().findViewById(R.id.notificationSwitch).performClick();
        // getBoolean defaults to true, so reading false proves that the click wrote the key.
        assertFalse(preferences.getBoolean("noti", true));

        activity.onBackPressed();
        // getNextStartedActivity takes the start off the queue, so the next assertion sees only
        // the start caused by the up button.
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
