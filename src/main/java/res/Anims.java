package res;

import com.quanodex.flashalerts.R;

/**
 * The screen transitions.
 */
public class Anims {
    public static final int backEnter = R.anim.back_enter;
    public static final int backExit = R.anim.back_exit;
    public static final int splashEnter = R.anim.splash_enter;
    public static final int splashExit = R.anim.splash_exit;
}
