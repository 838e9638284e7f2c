// Stand-in for Flurry's ad SDK (FlurryAds), which no registry serves in this form: it shows no ad
// and fetches nothing; it tells the listener that an ad space opened or closed.
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

public final class FlurryAds {
    private static FlurryAdListener s_listener = null;

    public static void setAdListener(FlurryAdListener listener) {
        s_listener = listener;
    }

    public static void displayAd(Context context, String adSpace, ViewGroup container) {
        if (s_listener != null && s_listener.shouldDisplayAd(adSpace, FlurryAdType.WEB_TAKEOVER)) {
            s_listener.onAdOpened(adSpace);
        }
    }

    public static void removeAd(Context context, String adSpace, ViewGroup container) {
        if (s_listener != null) {
            s_listener.onAdClosed(adSpace);
        }
    }
}
