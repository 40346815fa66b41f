package notification;

import com.quanodex.flashalerts.R;

/**
 * The small icon of the flash services' notification.
 */
public class NotificationIcons {
    public static final int icon = R.drawable.notification_icon;
}
