package res;

import com.quanodex.flashalerts.R;

/**
 * The layouts the screens inflate.
 */
public class Layouts {
    public static final int activityMain = R.layout.activity_main;
    public static final int itemLayout = R.layout.item_layout;
    public static final int headerLayout = R.layout.header_layout;
    public static final int activitySplash = R.layout.activity_splash;
    public static final int activityHome = R.layout.activity_home;
}
