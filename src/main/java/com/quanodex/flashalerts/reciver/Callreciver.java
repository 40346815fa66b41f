package com.quanodex.flashalerts.reciver;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quanodex.flashalerts.Main;
import com.quanodex.flashalerts.MyApplication;
import com.quanodex.flashalerts.flash;

/**
 * Reacts to phone state broadcasts: on ringing it may start the flash service, and on idle or
 * off-hook it stops it.
 */
public class Callreciver extends BroadcastReceiver {
    //declare context
    private Context context;
    //shared pref
    private SharedPreferences alertFlash;
    private SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every preference read here defaults to true, so alerts stay on until the user turns a
        // setting off.
        alertFlash =PreferenceManager.getDefaultSharedPreferences(context);
        editor = alertFlash.edit();

        // The application context is kept in the field because startAlert uses it after onReceive
        // has started.
        this.context = MyApplication.getAppContext();

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Ringing is checked on its own, while idle and off-hook share an else-if chain; any one
        // state matches at most one branch.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            Log.e("Call", "Ringing");

            if (alertFlash.getBoolean("enablef", true)) {

                if(alertFlash.getBoolean("incomingcall",true))
                {
                    try {
                        // Closes the main screen if one is open. Failures are only logged, so the
                        // alert still starts.
                        if (Main.activity != null) {
                            Main.activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // get audio manager object
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // get silent mode type
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            // if ringing mode

                            if (alertFlash.getBoolean("ring", true))
                            {
                                startAlert();
                            }

                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            // silent mode

                            if (alertFlash.getBoolean("silent", true))
                            {
                                startAlert();
                            }

                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:

                            // vibrate mode
                            if (alertFlash.getBoolean("vib", true))
                            {
                                startAlert();
                            }
                            break;
                    }

                }

            }

        }
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            Log.e("Call", "Idle");
            if (alertFlash.getBoolean("enablef", true)) {

                if(alertFlash.getBoolean("incomingcall",true))
                {

                    try {

                        // On API 26 and above, the notification with id 121 is cancelled before
                        // the service is stopped. Both branches stop the same service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(121);
                            context.stopService(new Intent(context, flash.class));
                        } else {
                            context.stopService(new Intent(context, flash.class));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            Log.e("Call", "offhook");

            if(alertFlash.getBoolean("enablef", true)) {

                if(alertFlash.getBoolean("incomingcall",true))
                {
                    try {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(121);
                            context.stopService(new Intent(context, flash.class));
                        } else {
                            context.stopService(new Intent(context, flash.class));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }

    /**
     * Starts the flash service for an incoming call, after storing "call" = 1.
     */
    void startAlert()
    {
        editor.putInt("call", 1);
        // commit writes synchronously, so the value is stored before the service is started.
        editor.commit();
        // On API 26 and above, the transparent activity is launched before the service.
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Intent transparentIntent = new Intent(context, Transpaent.class);
            transparentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(transparentIntent);
        }
        // From API 26 on, a service started from the background must be a foreground service;
        // flash posts its notification at once in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyApplication.getAppContext().startForegroundService(new Intent(context, flash.class));
        } else {
            MyApplication.getAppContext().startService(new Intent(context, flash.class));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {
                // This is only set once Transpaent.onCreate has run. It may still be null here, or
                // hold an earlier instance.
                Activity activity = Transpaent.transparentActivity;
                if(activity != null)
                {
                    activity.finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
