/*
 * Listens for posted notifications and, when the posting package is stored as "Lock" and the
 * enable, notification and current ringer-mode flags all allow it, starts the flash service. Every
 * posted notification is also rebroadcast locally as a "Msg" intent carrying the package name.
 * Creating the service schedules a one-shot alarm to Bootreciver, and destruction or task removal
 * schedules an almost immediate broadcast to RepeatetReciver while FlashController reports flash
 * as enabled. The context field is set in onCreate and used later when notifications arrive.
 */
package com.quanodex.flashalerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.quanodex.flashalerts.reciver.Bootreciver;
import com.quanodex.flashalerts.reciver.RepeatetReciver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import flashlight.FlashController;

public class NotificationService extends NotificationListenerService {
    /**
     * Application context captured in onCreate; onNotificationPosted depends on it for system
     * services and starting the flash service.
     */
    private Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Intent intent = new Intent(context, Bootreciver.class);
        // Request code 112 keeps this PendingIntent apart from the 1232 one used on teardown;
        // FLAG_IMMUTABLE stops the receiver's intent from being altered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 112, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + (10*60*1000), pendingIntent); // one-shot alarm 10 minutes from now
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is rescheduled only while flash is enabled, so turning flash off lets the
        // listener stay down.
        if(FlashController.isFlashEnabled(getApplicationContext())){
            Intent sendIntent = new Intent(getApplicationContext(), RepeatetReciver.class);
            sendIntent.setPackage(getPackageName());
            // FLAG_ONE_SHOT lets the PendingIntent be sent only once, and request code 1232
            // matches the one in onTaskRemoved, so both paths share one PendingIntent.
            PendingIntent sendPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),1232, sendIntent,PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot and does not wake the device, so the broadcast
            // fires 50 ms later or when the device next wakes.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 50L, sendPendingIntent);
        }
    }
    @Override
    public void onListenerConnected() {
        Log.e("Linser","Conected");
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        Log.e("Linser","disconedte");
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
        String pack = sbn.getPackageName();
        Log.i("Package",pack);
        // The local broadcast is built up front and sent after the checks, whether or not the
        // flash starts.
        Intent msgrcv = new Intent("Msg");
        msgrcv.putExtra("package", pack);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        // Each flag read here defaults to true, so a fresh install flashes for every package
        // marked "Lock".
        if(pref.getBoolean("enablef",true)) {
        // Same convention as MainActivity: the default is the package name, so only an explicit
        // "Lock" passes.
        if (pref.getString(pack,pack).equals("Lock")) {
            if (pref.getBoolean("noti", true)) {
                Log.i("Package", pack);
                AudioManager audioManager;
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Each ringer mode has its own flag: "silent", "vib" or "ring"; any other mode
                // does nothing.
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        if (pref.getBoolean("silent", true)) {
                            // Writes 2 under "call" and commits synchronously, so the value is
                            // stored before the service is started.
                            editor.putInt("call", 2);
                            editor.commit();
                            // From Android O onward a background app has to use
                            // startForegroundService here.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                                context.startForegroundService(new Intent(context, flash.class));
                            }
                            else {
                                context.startService(new Intent(context, flash.class));
                            }
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (pref.getBoolean("vib", true)) {
                            editor.putInt("call", 2);
                            editor.commit();
                            context.startService(new Intent(context, flash.class));
                        }
                        break;

                    case AudioManager.RINGER_MODE_NORMAL:
                        if (pref.getBoolean("ring", true)) {
                            editor.putInt("call", 2);
                            editor.commit();
                            context.startService(new Intent(context, flash.class));
                        }
                        break;
                }
            }
        }
    }
        // Skipped if any step above throws, because the catch below only logs.
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);
    } catch (Exception e) {
        e.printStackTrace();

    }

    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Same rescheduling as onDestroy, for when the user swipes the app's task away.
        if(FlashController.isFlashEnabled(getApplicationContext())){
            Intent sendIntent = new Intent(getApplicationContext(), RepeatetReciver.class);
            sendIntent.setPackage(getPackageName());
            PendingIntent sendPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),1232, sendIntent,PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 50L, sendPendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }
}
