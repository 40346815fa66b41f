package com.quanodex.flashalerts.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanodex.flashalerts.MyApplication;

import flashlight.FlashController;

public class Bootreciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Initialises the controller before starting it, with the application context; any
            // failure is only logged so the broadcast never fails.
            FlashController.getInstance().forContext(MyApplication.getAppContext()).init();
            FlashController.getInstance().forContext(MyApplication.getAppContext()).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
