// Stand-in for Flurry's ad SDK (FlurryAds), which no registry serves in this form: it shows no ad
// and fetches nothing; it tells the listener at once that an ad space was received (or not, for
// an empty space name), opened or closed.
package com.flurry.android;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

public final class FlurryAds {
    private static FlurryAdListener s_listener = null;

    public static void setAdListener(FlurryAdListener listener) {
        s_listener = listener;
    }

    public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
        if (s_listener == null) {
            return;
        }
        if (TextUtils.isEmpty(adSpace)) {
            s_listener.spaceDidFailToReceiveAd(adSpace);
        } else {
            s_listener.spaceDidReceiveAd(adSpace);
        }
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
