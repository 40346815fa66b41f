package notification;

import android.app.NotificationChannel;

/**
 * Builds the channel the flash services post to. Only call it on Android O or later.
 */
public class ChannelFactory {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
