/*
 * Splash screen that starts the ad SDK, types out the splash text one character every 150 ms, and
 * after 3.5 seconds opens Main and closes itself.
 */
package com.quanodex.flashalerts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

public class Splash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Turns off the SDK's own splash ad, so this screen stays the only splash.
        StartAppAd.disableSplash();
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        Typewriter tw = (Typewriter) findViewById(R.id.typewriter);
        tw.setCharacterDelay(150L);
        tw.animateText(getString(R.string.splash_text));
        // 3500 ms leaves room for the typed text to show before Main opens.
        new Handler().postDelayed(() -> launchMainSafely(), 3500L);
    }
    /**
     * If launchMain throws, it repeats the same navigation to Main without the ad call and logs
     * the error.
     */
    private void launchMainSafely() {
        try {
            launchMain();
        } catch (Exception e) {
            Intent intent = new Intent(this, Main.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.splash_enter, R.anim.splash_exit);
            e.printStackTrace();
        }
    }
    void launchMain() {
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.splash_enter, R.anim.splash_exit);
        // The ad is requested after Main has been started and this activity finished.
        StartAppAd.showAd(this);
    }
}
