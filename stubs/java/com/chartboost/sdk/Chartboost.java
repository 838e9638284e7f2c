// Stand-in for Chartboost's ad SDK, which no registry serves in this form. It reaches no server:
// an interstitial or the more-apps page is cached and shown at once, through the delegate's
// callbacks, and Back closes what is shown.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    public static final String DEFAULT_LOCATION = "Default";

    private static Chartboost s_shared = null;

    private ChartboostDelegate m_delegate;
    private final Set<String> m_cachedInterstitials = new HashSet<String>();
    private boolean m_moreAppsCached = false;
    private String m_shownInterstitial = null;
    private boolean m_moreAppsShown = false;

    public static Chartboost sharedChartboost() {
        if (s_shared == null) {
            s_shared = new Chartboost();
        }
        return s_shared;
    }

    /**
     * This stub ignores the activity, app id and signature. The Chartboost SDK uses the id and
     * signature to identify the app to its server.
     */
    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        m_delegate = delegate;
    }

    public void setImpressionsUseActivities(boolean useActivities) {
    }

    /**
     * startSession, onStart, onStop and onDestroy do nothing in this stub. The Chartboost SDK
     * tracks the session and activity lifecycle in these methods.
     */
    public void startSession() {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void cacheInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location) {
        if (m_delegate.shouldRequestInterstitial(location)) {
            m_cachedInterstitials.add(location);
            m_delegate.didCacheInterstitial(location);
        }
    }

    public boolean hasCachedInterstitial() {
        return m_cachedInterstitials.contains(DEFAULT_LOCATION);
    }

    public void showInterstitial() {
        if (!m_cachedInterstitials.contains(DEFAULT_LOCATION)) {
            cacheInterstitial(DEFAULT_LOCATION);
        }
        if (m_cachedInterstitials.contains(DEFAULT_LOCATION) && m_delegate.shouldDisplayInterstitial(DEFAULT_LOCATION)) {
            m_cachedInterstitials.remove(DEFAULT_LOCATION);
            m_shownInterstitial = DEFAULT_LOCATION;
            m_delegate.didShowInterstitial(DEFAULT_LOCATION);
        }
    }

    public boolean hasCachedMoreApps() {
        return m_moreAppsCached;
    }

    public void showMoreApps() {
        if (!m_moreAppsCached && m_delegate.shouldRequestMoreApps()) {
            m_moreAppsCached = true;
            m_delegate.didCacheMoreApps();
        }
        if (m_moreAppsCached && m_delegate.shouldDisplayMoreApps()) {
            m_moreAppsCached = false;
            m_moreAppsShown = true;
            m_delegate.didShowMoreApps();
        }
    }

    /** Closes a shown interstitial or more-apps page; false when nothing is shown. */
    public boolean onBackPressed() {
        if (m_shownInterstitial != null) {
            String location = m_shownInterstitial;
            m_shownInterstitial = null;
            m_delegate.didDismissInterstitial(location);
            m_delegate.didCloseInterstitial(location);
            return true;
        }
        if (m_moreAppsShown) {
            m_moreAppsShown = false;
            m_delegate.didDismissMoreApps();
            m_delegate.didCloseMoreApps();
            return true;
        }
        return false;
    }
}
