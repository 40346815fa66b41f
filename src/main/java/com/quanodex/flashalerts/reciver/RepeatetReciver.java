package com.quanodex.flashalerts.reciver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quanodex.flashalerts.MyApplication;
import com.quanodex.flashalerts.NotificationService;

public class RepeatetReciver extends BroadcastReceiver {
    // The receivers registered by the last broadcast, unregistered before the next one registers
    // new ones.
    private static Callreciver callreciver;
    private static Bootreciver bootreciver;

    /**
     * Returns true only if the secure setting lists a component of this package. A null or empty
     * setting gives false, and entries that do not parse are skipped.
     */
    private boolean isListenerEnabled(Context context) {
        String packageName = context.getPackageName();
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Disables and then re-enables NotificationService, with DONT_KILL_APP so this process keeps
     * running. On API 24 and above it also asks the system to rebind the listener. Does nothing
     * unless notification access is granted.
     */
    public void reenableReceiver(Context context){
        if(isListenerEnabled(context)){
            try {
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(
                        new ComponentName(context, NotificationService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);

                pm.setComponentEnabledSetting(
                        new ComponentName(context, NotificationService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationListenerService.requestRebind(new ComponentName(context, NotificationService.class));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            //cotext
            context = MyApplication.getAppContext();

            //call reciver pass background
            if (callreciver != null) {
                context.unregisterReceiver(callreciver);
                context.unregisterReceiver(bootreciver);
            }
            callreciver = new Callreciver();

            final IntentFilter intent_filter = new IntentFilter();
            intent_filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intent_filter.addAction(TelephonyManager.EXTRA_STATE_RINGING);
            intent_filter.addAction(TelephonyManager.EXTRA_STATE_IDLE);
            intent_filter.addAction(TelephonyManager.EXTRA_STATE_OFFHOOK);
            intent_filter.addDataScheme("package_name");
            context.registerReceiver(callreciver , new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            context.registerReceiver(callreciver, new IntentFilter(TelephonyManager.EXTRA_STATE_RINGING));
            context.registerReceiver(callreciver, new IntentFilter(TelephonyManager.EXTRA_STATE_IDLE));
            context.registerReceiver(callreciver, new IntentFilter(TelephonyManager.EXTRA_STATE_OFFHOOK));
            context.registerReceiver(callreciver, intent_filter);


            bootreciver = new Bootreciver();

            final IntentFilter bintent_filter = new IntentFilter();
            bintent_filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            bintent_filter.addAction("android.intent.action.QUICKBOOT_POWERON");
            context.registerReceiver(bootreciver , new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
            context.registerReceiver(bootreciver, new IntentFilter("android.intent.action.QUICKBOOT_POWERON"));
            context.registerReceiver(bootreciver, bintent_filter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when registration threw, because the exception is caught above.
        reenableReceiver(context);

    }

}
