/*
 * Blinks the camera flash from a started service, following the same steps as flash without its
 * battery floor and quiet-hours checks, and with notification id 1. onCreate checks for a flash,
 * reads mode and timing from default shared preferences, and lights the torch in initCamera. It
 * then starts a FlashTestTask, which blinks until cancelled in mode 1, or a counted number of
 * times before stopping the service in mode 2. onDestroy cancels the task, releases the camera or
 * turns the torch off, and cancels the notification.
 */
package com.quanodex.flashalerts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

public class flashTest extends Service {

    /**
     * Read in onCreate only for the blink settings.
     */
    private SharedPreferences preferences;
    /**
     * Legacy camera, held from initCamera until onDestroy releases it and sets it to null, which
     * ends the pre-M loops.
     */
    private Camera camera;
    /**
     * Starts as "0" and is replaced by the last listed id that reports a flash unit.
     */
    private String cameraId;
    private CameraManager cameraManager;
    /**
     * Cancelled with interruption in onDestroy so its sleeps end.
     */
    private FlashTestTask flashTestTask = null;
    /**
     * Mode 1 blinks until stopped, mode 2 counts flashes; the value stays -1 until onDestroy or
     * onCreate loads it from preferences.
     */
    private int mode = -1;
    private int onDuration;
    private int offDuration;
    private int repeatCount;
    /**
     * Legacy parameters, rewritten on every switch between torch and off.
     */
    private Camera.Parameters params;

    /**
     * Needs Android O or later, where NotificationChannel exists, so onCreate guards the call. It
     * posts notification 1 and makes the service foreground with it.
     */
    private void startForegroundNotification() {
            NotificationChannel channel = new NotificationChannel("CHANNEL_1", getResources().getString(R.string.notification_title), NotificationManager.IMPORTANCE_MIN);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_1");
            builder.setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.notification_icon).setContentTitle(getResources().getString(R.string.notification_title));
            nm.notify(1, builder.build());

            startForeground(1, builder.build());
    }
    /**
     * Must run before the task starts, since it sets the camera fields the loops use. On M and
     * later it keeps the last id whose FLASH_INFO_AVAILABLE is true, or "0" if none or if listing
     * fails, then lights the torch. Before M it opens camera 0 and starts a preview in torch flash
     * mode.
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
                    // The Boolean characteristic may be null, hence the test before unboxing.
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

                // The texture gives startPreview a target with no view on screen.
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
     * Unlike flash, the foreground notification here is shown only on O and later. A device
     * without a flash stops the service before any camera is touched, so onDestroy finds nothing
     * to release.
     */
    @Override
    public void onCreate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundNotification();
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        PackageManager pm = this.getPackageManager();
        boolean hasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasFlash) {
            stopSelf();
            return;
        }
        if (flashTestTask != null) {
            flashTestTask.cancel(true);
        }
        // Defaults are mode 1, 200 ms on, 200 ms off and 2 repeats.
        mode = preferences.getInt("call", 1);
        onDuration = preferences.getInt("on", 200);
        offDuration = preferences.getInt("off", 200);
        repeatCount = preferences.getInt("no", 2);
        Log.e("Call", "mode" + mode + "on" + onDuration + "off" + offDuration + "no" + repeatCount);

        initCamera();

        flashTestTask = new FlashTestTask();
        flashTestTask.execute(mode);

        // Drops foreground state and the notification once the task is running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);
        super.onCreate();
    }

    /**
     * Cancelling the task first interrupts its sleeps, and clearing camera ends the pre-M loops.
     * The torch is switched off by id, and on O and later notification 1 is cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Call", "Destroy");
        try {
            if (flashTestTask != null) {
                flashTestTask.cancel(true);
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The value passed to execute is not read; the loops take mode, durations and repeatCount from
     * the service. On M and later each cycle waits offDuration, lights the torch, waits onDuration
     * and turns it off.
     */
    public class FlashTestTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... integers) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    int mode = flashTest.this.mode;
                    if (mode == 1) {
                        // Ends only through an interrupt from cancel(true) or a
                        // CameraAccessException; with the 200/200 defaults one cycle lasts about
                        // 400 ms.
                        while (true) {
                            Thread.sleep(offDuration);
                            cameraManager.setTorchMode(cameraId, true);

                            Thread.sleep(onDuration);
                            cameraManager.setTorchMode(cameraId, false);
                        }
                    } else if (mode == 2) {

                        // With repeatCount 2 the stop request follows the second flash; with 0,
                        // one flash still happens first.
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
                                    flashTest.this.stopService(new Intent(getApplicationContext(), flashTest.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // The torch goes off here too, in case it was switched on after onDestroy
                    // turned it off.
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
                // Before M the phases are reversed: the torch lit by initCamera goes off after
                // offDuration and back on after onDuration, so the light ends each cycle on.
                int mode = flashTest.this.mode;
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
                    // An interrupt during a sleep returns at once, and a released camera ends the
                    // loop.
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
                                    flashTest.this.stopService(new Intent(getApplicationContext(), flashTest.class));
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
     * Started, not bound; binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY has the system recreate the service after it is killed, which runs onCreate
        // again.
        return START_STICKY;
    }
}
