package res;

import com.quanodex.flashalerts.R;

/**
 * The view ids the screens look up.
 */
public class Ids {
    public static final int appList = R.id.appList;
    public static final int appIcon = R.id.appIcon;
    public static final int appLabel = R.id.appLabel;
    public static final int appToggle = R.id.appToggle;
    public static final int headerTitle = R.id.headerTitle;
    public static final int notificationSwitch = R.id.notificationSwitch;
    public static final int typewriter = R.id.typewriter;

    public static final int enableSwitch = R.id.enableSwitch;
    public static final int callSwitch = R.id.callSwitch;
    public static final int ringSwitch = R.id.ringSwitch;
    public static final int vibrateSwitch = R.id.vibrateSwitch;
    public static final int silentSwitch = R.id.silentSwitch;
    public static final int batterySwitch = R.id.batterySwitch;
    public static final int dndSwitch = R.id.dndSwitch;
    public static final int batteryLevel = R.id.batteryLevel;
    public static final int onTime = R.id.onTime;
    public static final int offTime = R.id.offTime;
    public static final int flashCount = R.id.flashCount;
    public static final int dndFromHour = R.id.dndFromHour;
    public static final int dndFromMinute = R.id.dndFromMinute;
    public static final int dndToHour = R.id.dndToHour;
    public static final int dndToMinute = R.id.dndToMinute;
    public static final int saveButton = R.id.saveButton;
    public static final int appsButton = R.id.appsButton;
    public static final int testButton = R.id.testButton;
}
