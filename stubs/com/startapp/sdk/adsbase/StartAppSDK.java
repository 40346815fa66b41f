/*
 * Stand-in for the ad SDK's StartAppSDK, which no registry serves. It loads no ads, so
 * starting it does nothing.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    /**
     * The real init starts the SDK with the given app ID. This stub ignores every argument.
     */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
