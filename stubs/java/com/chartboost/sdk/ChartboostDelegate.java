// Stand-in for Chartboost's SDK: the callbacks that the Chartboost stand-in makes, and
// shouldRequestInterstitialsInFirstSession, which MainWindow's delegate overrides.
package com.chartboost.sdk;

public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldDisplayInterstitial(String location);

    void didCacheInterstitial(String location);

    void didShowInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    void didCacheMoreApps();

    void didShowMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();
}
