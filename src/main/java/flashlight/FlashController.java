/*
 * A single process-wide instance that must first be given a context through forContext and then
 * read through init before start does anything. The enabled value is a snapshot taken at init, so
 * a later change to "enablef" counts only after init runs again.
 */
package flashlight;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.quanodex.flashalerts.reciver.RepeatetReciver;

/**
 * Keeps the alerts alive: start() hands on to RepeatetReciver, which registers the receivers and
 * rebinds the notification listener, while the whole feature ("enablef") is switched on.
 */
public class FlashController {
    private static final FlashController instance = new FlashController();
    private Context context;
    /**
     * Stays false until init runs, so calling start before init sends nothing.
     */
    private boolean enabled;

    public static FlashController getInstance() {
        return instance;
    }

    public FlashController forContext(Context context) {
        // This replaces the context for every caller of the shared instance, so the last caller's
        // context wins.
        this.context = context;
        return this;
    }

    /**
     * Reads the switch that start() obeys.
     */
    public void init() {
        enabled = isFlashEnabled(context);
    }

    public void start() {
        if (enabled) {
            // The intent names RepeatetReciver as its component, so only that receiver class gets
            // this broadcast.
            context.sendBroadcast(new Intent(context, RepeatetReciver.class));
        }
    }

    /**
     * The whole-feature switch, on until the user turns it off.
     */
    public static boolean isFlashEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enablef", true);
    }
}
