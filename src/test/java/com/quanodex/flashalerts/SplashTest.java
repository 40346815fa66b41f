/*
 * Advances the main looper's clock to check the splash screen. After 1 s the typewriter is
 * expected to show a beginning of its text longer than two characters with nothing opened yet.
 * After 2.5 s more, 3.5 s in all, Main is expected to be started and the splash to be finishing.
 */
package com.quanodex.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void typesItsTextThenOpensMain() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Typewriter typewriter = splash.findViewById(R.id.typewriter);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        String shown = typewriter.getText().toString();
        // startsWith shows that the text is typed from the front, in order; the message on failure
        // is the text shown.
        assertTrue(shown, shown.length() > 2 && splash.getString(R.string.splash_text).startsWith(shown));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
