/*
 * Drives the flash and flashTest services with Robolectric against a shadow camera "0" that has a
 * torch, counting the torch's off-to-on changes by polling. Setup stores a sticky battery level of
 * 5 out of 100 and short 30 ms on and off times with a count of 2, so each run fits inside the
 * two-second watch. The tests check that notification mode ("call" 2) ends by itself after a few
 * flashes and that each gate stops the service at once with the torch dark. They also check that
 * test mode ignores the battery limit. The clock is faked by shifting the default time zone, which
 * is restored after every test.
 */
package com.quanodex.flashalerts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FlashServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    private final ShadowCameraManager torch = shadowOf(cameraManager);
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void phoneWithAFlashUnit() throws CameraAccessException {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        torch.addCamera("0", characteristics);
        // The torch starts off, so any light seen later comes from the service.
        cameraManager.setTorchMode("0", false);
        // A level of 5 sits below the "bat" threshold of 10 that the tests store, so the battery
        // gate trips whenever "b" is on. A sticky broadcast stays available to anyone who
        // registers for it afterwards.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // With 30 ms on, 30 ms off and 2 flashes, one run lasts about 120 ms, well inside the
        // two-second watch.
        preferences.edit().putInt("on", 30).putInt("off", 30).putInt("no", 2).commit();
    }

    /**
     * Set by watchFlashes, so a test can check after the call whether the service stopped itself
     * or the watch simply ran out of time.
     */
    private boolean stopped;

    /** Counts how often the torch goes on, for up to two seconds or until the service asks to stop. */
    private int watchFlashes(Class<? extends Service> service) throws InterruptedException {
        int flashes = 0;
        // Counting starts from the current state, so a torch that is already lit is not counted
        // until it goes dark and lights again.
        boolean lit = torch.getTorchMode("0");
        // Polling every 2 ms is fine enough to catch a 30 ms flash.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(2)) {
            boolean now = torch.getTorchMode("0");
            if (now && !lit) {
                flashes++;
            }
            lit = now;
            // Each call takes the next recorded stop off the queue, so a stop of some other
            // service is consumed and the loop keeps watching.
            Intent stop = shadowOf(app).getNextStoppedService();
            stopped = stop != null && stop.getComponent().getClassName().equals(service.getName());
            if (stopped) {
                break;
            }
        }
        return flashes;
    }

    @Test
    public void notificationModeFlashesAboutNoTimesThenStops() throws InterruptedException {
        preferences.edit().putInt("call", 2).commit();
        ServiceController<flash> controller = Robolectric.buildService(flash.class).create();
        // The torch is already lit when watching begins, so the first flash is not counted; that
        // is why 1 to 3 flashes are accepted around the expected 2.
        assertTrue(torch.getTorchMode("0"));
        int flashes = watchFlashes(flash.class);
        assertTrue(stopped);
        assertTrue("flashes: " + flashes, flashes >= 1 && flashes <= 3);
        controller.destroy();
        // Destroying the service must always leave the torch off.
        assertFalse(torch.getTorchMode("0"));
    }

    /** Moves the default time zone so that local time now reads hour:minute. */
    private static void clockAt(int hour, int minute) {
        // The remainder is the UTC time of day. clockAt(2, 30) when UTC reads 20:00 gives an
        // offset of 9,000,000 − 72,000,000 = −63,000,000 ms (−17.5 h), so local time reads 2:30.
        long sinceMidnight = System.currentTimeMillis() % 86_400_000L;
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60_000L - sinceMidnight), "clock"));
    }

    @After
    public void realClock() {
        // Restores the real zone so that the shifted clock does not leak into later tests.
        TimeZone.setDefault(zone);
    }

    private void assertStopsDark() {
        ServiceController<flash> controller = Robolectric.buildService(flash.class).create();
        // isStoppedBySelf shows that the service stopped itself during onCreate rather than being
        // stopped from outside.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(torch.getTorchMode("0"));
        controller.destroy();
    }

    @Test
    public void stopsAtOnceWhenAGateSaysNo() {
        // Battery gate: the level of 5 is below 10.
        preferences.edit().putBoolean("b", true).putInt("bat", 10).commit();
        assertStopsDark();
        // With the default window, 6:00 to 18:00, night hours before the start are quiet.
        preferences.edit().putBoolean("b", false).putBoolean("dnd", true).commit();
        // 2:30 falls before the 6:00 start of the window.
        clockAt(2, 30);
        assertStopsDark();
        // 6:30 falls inside the window and the battery gate is off, so here the service keeps
        // running.
        clockAt(6, 30);
        ServiceController<flash> controller = Robolectric.buildService(flash.class).create();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // With the flash feature removed, the service stops even though every gate is off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        preferences.edit().putBoolean("dnd", false).commit();
        assertStopsDark();
    }

    @Test
    public void testFlashIgnoresTheBatteryAndFlashesUntilStopped() throws InterruptedException {
        // The battery gate would trip here (5 below 10), yet flashTest is expected to run anyway.
        preferences.edit().putBoolean("b", true).putInt("bat", 10).putInt("call", 1).commit();
        ServiceController<flashTest> controller = Robolectric.buildService(flashTest.class).create();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // One 60 ms cycle repeated for two seconds gives about 33 flashes; more than 5 is a loose
        // bound that shows the service kept flashing past the count of 2.
        assertTrue(watchFlashes(flashTest.class) > 5);
        assertFalse(stopped);
        controller.destroy();
        assertFalse(torch.getTorchMode("0"));
    }
}
