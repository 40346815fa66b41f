/*
 * Blinks the camera flash as an alert from a started service. It uses the CameraManager torch on
 * Android M and later, and the legacy Camera in torch flash mode before that. onCreate checks for
 * a flash, an optional battery floor and the quiet-hours window, then reads the timing from
 * default shared preferences. It lights the torch in initCamera and hands the blinking to a
 * FlashTask on a background thread. Mode 1 blinks until the service is destroyed; mode 2 blinks a
 * counted number of times and then stops the service. onDestroy cancels the task, releases the
 * camera or turns the torch off, and removes the notification.
 */
package com.quanodex.flashalerts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.Calendar;

public class flash extends Service {

    /**
     * Kept so onDestroy can cancel notification 121; it stays null below Android O, where nothing
     * is posted.
     */
    private NotificationManager nm;

    /**
     * Legacy camera, held open from initCamera until onDestroy releases it and sets it to null;
     * the pre-M loops watch it for null to know when to end.
     */
    private Camera camera;
    /**
     * Starts as "0" and is replaced by the last listed id that reports a flash unit.
     */
    private String cameraId;
    private CameraManager cameraManager;
    private SharedPreferences preferences;
    /**
     * Background blinker; cancel(true) interrupts its sleeps, which is how its loops normally end.
     */
    private FlashTask flashTask = null;
    /**
     * Legacy parameters, changed in place and written back on each switch between torch and off.
     */
    private Camera.Parameters params;

    /**
     * Blink settings copied from preferences in onCreate before the task starts; the task reads
     * them through the enclosing instance, and mode stays -1 until then.
     */
    private int mode =-1;
    private int onDuration;
    private int offDuration;
    private int repeatCount;


    /**
     * Registering a null receiver only returns the sticky battery broadcast, so no receiver is
     * left registered. The result is level over scale as a whole percent, for example 150 of 200
     * gives 75. It falls back to 50 when either extra is missing.
     */
    private int getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if(level == -1 || scale == -1) {
            return 50;
        }

        return (int)(((float)level / (float)scale) * 100.0f);
    }

    /**
     * Does anything only on Android O and later. There it creates a minimum-importance channel,
     * posts notification 121 and makes the service foreground with the same notification; on older
     * versions nm stays null.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_1", getResources().getString(R.string.notification_title), NotificationManager.IMPORTANCE_MIN);

            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_1");
            builder.setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification_icon).setContentTitle(getResources().getString(R.string.notification_title));
            nm.notify(121, builder.build());

            startForeground(121, builder.build());
        }
    }

    // Returns false while the do-not-disturb schedule suppresses flashing.
    Boolean isAllowedNow(){
        // With dnd off, every time is allowed. Otherwise the current hour and minute are compared
        // with a start time (default 6:00) and an end time (default 18:00) from preferences.
        if(preferences.getBoolean("dnd",false)) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int h1 = preferences.getInt("onth", 6);
            int m1 = preferences.getInt("ontm", 0);
            int h2 = preferences.getInt("offth", 18);
            int m2 = preferences.getInt("offtm", 0);
            Log.e("" + hour, "" + minute);
            Log.e("" + h1, "" + m1);
            Log.e("" + h2, "" + m2);
            // Flashing is allowed from h1:m1 up to h2:m2; any time before or after that is quiet.
            if (hour < h1 || hour > h2) {
                Log.e("DNDNDNDN", "D<JKJDLJ");
                return false;
            } else if (h1 == hour) {
                if (m1 > minute)
                {
                    Log.e("DNDNDNDN", "D<JKJDLJ122e");
                    return false;
                }
            }
            // The end minute is exclusive: with the defaults, 18:00 gives false because m2 0 <= 0,
            // while 17:59 passes because its hour differs from h2.
            if (h2 == hour) {
                if (m2 <= minute)
                {
                    Log.e("DNDNDNddfdffdDN", "D<JKJDLJ122e");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Must run before the task starts, since it sets cameraManager and cameraId, or camera and
     * params, which the loops use. On M and later a failed id listing keeps "0", and a failed
     * setTorchMode is only logged. Before M it opens camera 0 and starts a preview with torch
     * flash mode set.
     */
    void initCamera()
    {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            cameraId = "0";
            try {
                String[] cameraIdList = cameraManager.getCameraIdList();
                for (String id : cameraIdList) {
                    CameraCharacteristics cc = cameraManager.getCameraCharacteristics(id);
                    // The characteristic is a Boolean that may be null, so it is tested before
                    // unboxing.
                    if (cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) != null && cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = id;
                    }
                }
            } catch (CameraAccessException ignored) {
            }

            try {
                cameraManager.setTorchMode(cameraId, true);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        else
        {
            try {
                camera = Camera.open(0);
            } catch (RuntimeException e) {
                // Another app holds the camera: stop, and the task finds no camera to flash.
                stopSelf();
                return;
            }
            params = camera.getParameters();

            // The texture gives startPreview a target without any view on screen.
            SurfaceTexture mPreviewTexture = new SurfaceTexture(1);
            try {
                camera.setPreviewTexture(mPreviewTexture);
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
        }
    }

    /**
     * Does all the work once per instance. Each failed check calls stopSelf and returns before any
     * camera is touched, so onDestroy then finds no task, no camera and no manager. Preferences
     * must load before the battery and quiet-hours checks.
     */
    @Override
    public void onCreate() {


        Log.e("Call", "Start");
        startForegroundNotification();
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PackageManager pm = this.getPackageManager();
        boolean hasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasFlash) {
            stopSelf();
            return;
        }
        // Battery floor: with b on, a level below bat (default 10) stops the service. For example,
        // 8 against 10 stops, while 10 against 10 goes on.
        if(preferences.getBoolean("b",false))
            if(preferences.getInt("bat",10)>getBatteryLevel())
            {
                stopSelf();
                return;
            }
        if(!isAllowedNow())
        {
            stopSelf();
            return;
        }
        if (flashTask != null) {
            flashTask.cancel(true);
        }
        // Defaults are mode 1, 200 ms on, 200 ms off and 2 repeats.
        mode = preferences.getInt("call", 1);
        onDuration = preferences.getInt("on", 200);
        offDuration = preferences.getInt("off", 200);
        repeatCount = preferences.getInt("no", 2);
        Log.e("Call", "mode" + mode + "on" + onDuration + "off" + offDuration + "no" + repeatCount);

        initCamera();

        flashTask = new FlashTask();
        flashTask.execute(mode);

        // Removes the foreground notification once the task is running; onDestroy still cancels id
        // 121.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);
        super.onCreate();
    }

    /**
     * Runs after stopSelf or stopService. Cancelling first interrupts the task's sleeps. Releasing
     * and clearing camera ends the pre-M loops. On M and later the torch is switched off by id.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Call", "Destroy");
        try {
            if (flashTask != null) {
                flashTask.cancel(true);
            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (cameraManager != null) {
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (CameraAccessException ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nm != null) {
            nm.cancel(121);
        }
    }
    /**
     * The value passed to execute is not read; the loops take mode, durations and repeatCount from
     * the service fields. On M and later each cycle waits offDuration, lights the torch, waits
     * onDuration and turns it off.
     */
    public class FlashTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... integers) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    int mode = flash.this.mode;
                    if (mode == 1) {
                        // With the 200/200 defaults each cycle takes about 400 ms; only an
                        // interrupt or a CameraAccessException leaves this loop.
                        while (true) {
                            Thread.sleep(offDuration);
                            cameraManager.setTorchMode(cameraId, true);

                            Thread.sleep(onDuration);
                            cameraManager.setTorchMode(cameraId, false);
                        }
                    } else if (mode == 2) {

                        // count rises after each flash. With repeatCount 2, the stop request goes
                        // out after the second flash; with repeatCount 0, one flash still happens
                        // first.
                        int count = 0;
                        while (count <= repeatCount) {
                            Log.e("notification","domn"+repeatCount);
                            Thread.sleep(offDuration);
                            cameraManager.setTorchMode(cameraId, true);

                            Thread.sleep(onDuration);
                            cameraManager.setTorchMode(cameraId, false);
                            count++;

                            // Once enough flashes are done the service is stopped; onDestroy cancels this task.
                            if (count >= repeatCount) {
                                try {
                                    flash.this.stopService(new Intent(getApplicationContext(), flash.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption is the normal way these loops end after cancel(true). The torch
                    // goes off here too, in case it was switched on after onDestroy turned it off.
                    try {
                        cameraManager.setTorchMode(cameraId, false);
                    } catch (CameraAccessException ignored) {
                    }
                    return null;
                } catch (CameraAccessException e) {
                    return null;
                }
            }
            else {
                // Before M the phases are reversed. The torch lit by initCamera is set off after
                // offDuration and back on after onDuration, so each cycle ends with the light on.
                int mode = flash.this.mode;
                if (mode == 1) {
                    try {
                        // Ends once onDestroy has released the camera and cleared the field.
                        while (camera != null) {
                            if (camera != null) {
                                Thread.sleep(offDuration);
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(params);
                                Thread.sleep(onDuration);
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(params);
                            }
                        }
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
                if (mode == 2) {

                    int count = 0;
                    // An interrupt during either sleep returns at once. The camera test also ends
                    // the loop once onDestroy has released it.
                    while (count <= repeatCount && camera != null) {
                        if (camera != null) {
                            try {
                                Thread.sleep(offDuration);
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(params);
                                Thread.sleep(onDuration);
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(params);
                                count++;
                            } catch (InterruptedException ignored) {
                                return null;
                            }
                            if (count >= repeatCount) {
                                try {
                                    flash.this.stopService(new Intent(getApplicationContext(), flash.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Used only as a started service; binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and all of its checks.
        return START_STICKY;
    }
}
