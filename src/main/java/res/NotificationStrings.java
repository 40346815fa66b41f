package res;

import com.quanodex.flashalerts.R;

/**
 * The strings the screens show.
 */
public class NotificationStrings {
    public static final int headerText = R.string.header_text;
    public static final int loadingMessage = R.string.loading_message;
    public static final int splashText = R.string.splash_text;
    public static final int testFlash = R.string.test_flash;
    public static final int stopTest = R.string.stop_test;
}
