// Stand-in for AdColony's video ad SDK, which no registry serves in this form. It reaches no
// server: an ad for a zone given to configure() plays at once through the listeners, and an ad
// for any other zone finds no fill.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdColony {
    static String s_appId = null;
    static final List<String> s_zones = new ArrayList<String>();
    static final List<AdColonyV4VCListener> s_v4vcListeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        s_appId = appId;
        s_zones.clear();
        s_zones.addAll(Arrays.asList(zoneIds));
        s_v4vcListeners.clear();
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        // Ads are served at once, so every configured zone is available.
        for (String zone : s_zones) {
            listener.onAdColonyAdAvailabilityChange(true, zone);
        }
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        s_v4vcListeners.add(listener);
    }

    public static boolean isTablet() {
        return false;
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
