/*
 * Stand-in for the ad SDK's StartAppAd, which no registry serves. It shows no ads: each call
 * does nothing.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public static void disableSplash() {
    }

    /**
     * The real showAd displays an ad. Here the context is ignored.
     */
    public static void showAd(Context context) {
    }
}
