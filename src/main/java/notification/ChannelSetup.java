package notification;

/**
 * Called before each channel is created. Nothing has to be set up first, so it does nothing.
 */
public class ChannelSetup {
    public static void prepare() {
    }
}
