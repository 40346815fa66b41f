package notification;

import com.quanodex.flashalerts.R;

/**
 * The strings of the flash services' notification.
 */
public class NotificationStrings {
    public static final int title = R.string.notification_title;
}
