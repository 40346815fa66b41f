/*
 * Prints screens instead of asserting anything. It launches Splash with the package's own launch
 * intent and prints the visible text views at 1.5 s. At 3.5 s it reports what the splash started
 * and whether the splash is finishing, then builds Main from that intent and prints it too.
 */
package com.quanodex.flashalerts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start: opens the app as the launcher does, with Robolectric as the host, lets the
 * splash run its 3.5 s and prints what each screen shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quanodex.flashalerts");
        Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        print(splash, "after 1.5 s");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 3.5 s the splash " + (splash.isFinishing() ? "has closed and " : "")
                + "opened " + next.getComponent().getShortClassName());
        // Main is built from the splash's outgoing intent, so it receives whatever that intent
        // carries.
        print(Robolectric.buildActivity(Main.class, next).setup().get(), "now showing");
    }

    private static void print(Activity activity, String when) {
        System.out.println("== " + activity.getClass().getSimpleName() + ", " + when);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and switches are TextView subclasses, so they print too; a CompoundButton
            // adds [on] or [off] after its text.
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + state);
        }
        if (view instanceof ViewGroup) {
            // Children are printed depth first, in child index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
