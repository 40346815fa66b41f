package com.quanodex.flashalerts.reciver;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Transpaent extends AppCompatActivity {
    public static Activity transparentActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the latest created instance so Callreciver can finish it, until it is destroyed.
        Transpaent.transparentActivity = this;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Transpaent.transparentActivity == this) {
            Transpaent.transparentActivity = null;
        }
    }
}
