/*
 * Tests MainWindow's ad paths under Robolectric: AdColony videos by zone, Chartboost interstitials
 * and More Apps closed by the back key, Flurry sessions and events, and Flurry banner and takeover
 * ads with Applifier. Which networks run is read from Config's static flags at launch, so tests
 * set the flags first and the after-method puts them back for the next test. Outcomes are mostly
 * checked by exact log lines under the MainWindow tag.
 */
package com.lanvavio.solarflux.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.applifier.impact.android.ApplifierImpact;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.lanvavio.Game.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainWindowAdsTest {
    /**
     * The first configured AdColony zone, which gets a fill.
     */
    private static final String ZONE = Config.s_adColonyZones[0];

    @After
    public void restoreConfig() {
        // The values the other tests expect: AdColony and Chartboost on, Flurry ads and Applifier
        // off.
        Config.s_enableAdColony = true;
        Config.s_enableFlurryAds = false;
        Config.s_enableApplifier = false;
        Config.s_enableChartBoost = true;
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("MainWindow").stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void adColonyPlaysAVideoForAConfiguredZone() {
        MainWindow main = MainWindowTest.launch();
        main.fetchAd(ZONE, 0, 0);
        assertTrue(main.adReady());
        main.displayAd();
        // The video has finished by the time displayAd returns, so the ad is not active; with last
        // fetch argument 0 it counts as skipped, while with 1, below, it does not.
        assertTrue(logged("onAdColonyAdAttemptFinished - shown true"));
        assertFalse(main.adActive());
        assertTrue(main.adSkipped());
        main.removeAd();
        assertFalse(main.adReady());
        assertFalse(main.adActive());
    }

    @Test
    public void rewardedAdIsNotSkippedOnceThePaymentComes() {
        MainWindow main = MainWindowTest.launch();
        main.fetchAd(ZONE, 0, 1);
        main.displayAd();
        assertFalse(main.adActive());
        assertFalse(main.adSkipped());
    }

    @Test
    public void unknownZonePlaysNothing() {
        MainWindow main = MainWindowTest.launch();
        main.fetchAd("unknown-zone", 0, 1);
        main.displayAd();
        // A zone that is not configured gets no fill and counts as skipped.
        assertTrue(logged("onAdColonyAdAttemptFinished - noFill true"));
        assertFalse(main.adActive());
        assertTrue(main.adSkipped());
    }

    @Test
    public void chartboostShowsAndBackClosesWhatIsShown() {
        MainWindow main = MainWindowTest.launch();
        Chartboost cb = Chartboost.sharedChartboost();
        // Fetching interstitial shows Chartboost's default interstitial at once.
        main.fetchAd("interstitial", 0, 1000);
        assertTrue(logged("INTERSTITIAL 'Default' SHOWN"));
        main.onBackPressed();
        assertTrue(logged("INTERSTITIAL 'Default' DISMISSED"));
        assertTrue(cb.hasCachedInterstitial()); // the delegate caches the next one at once

        // showCB uses up the cached interstitial; requestCB fills the cache again.
        main.showCB();
        assertFalse(cb.hasCachedInterstitial());
        main.onBackPressed();
        main.requestCB();
        assertTrue(cb.hasCachedInterstitial());

        main.showCBMoreApps();
        assertTrue(logged("MORE APPS SHOWED"));
        main.onBackPressed();
        assertTrue(logged("MORE APPS CLOSED"));
        // With nothing on screen Chartboost does not take the back key, and MainWindow's back
        // handling still does not finish the activity.
        assertFalse(cb.onBackPressed());
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void chartboostCallsDoNothingWhenChartboostIsOff() {
        Config.s_enableChartBoost = false;
        MainWindow main = MainWindowTest.launch();
        main.fetchAd(ZONE, 0, 1000);
        // With Chartboost off, the AdColony zone is still fetched and the Chartboost calls log
        // nothing.
        assertTrue(main.adReady());
        main.requestCB();
        main.showCBMoreApps();
        assertFalse(logged("MORE APPS SHOWED"));
    }

    @Test
    public void flurryLogsEventsWithinTheSession() {
        ActivityController<MainWindow> controller = Robolectric.buildActivity(MainWindow.class).setup();
        // Launching starts a Flurry session under the configured key; stopping the activity ends
        // it, leaving no key.
        assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.getSessionKey());
        MainWindow.logEvent("level_done");
        assertEquals("level_done", FlurryAgent.getLoggedEvents().get(FlurryAgent.getLoggedEvents().size() - 1));
        controller.pause().stop();
        assertEquals(null, FlurryAgent.getSessionKey());
    }

    @Test
    public void flurryAdsAndApplifierWhenConfigured() {
        Config.s_enableAdColony = false;
        Config.s_enableFlurryAds = true;
        Config.s_enableApplifier = true;
        MainWindow main = MainWindowTest.launch();
        assertSame(main, ApplifierImpact.instance.getActivity());

        // An empty ad name gets no ad, so nothing is ready.
        main.fetchAd("", 2, 0);
        assertFalse(main.adReady());
        assertTrue(logged("spaceDidFailToReceiveAd"));

        // The second argument places the banner: 2 at the top, 1 at the bottom, each in its own
        // popup window that removeAd dismisses.
        main.fetchAd("banner", 2, 0);
        assertTrue(main.adReady());
        main.displayAd();
        assertTrue(main.adActive());
        assertTrue(logged("onAdOpenedbanner"));
        PopupWindow top = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(top.isShowing());
        assertEquals(Gravity.TOP, gravity(top));
        main.removeAd();
        assertFalse(top.isShowing());
        assertTrue(logged("onAdClosedbanner"));
        assertFalse(main.adActive());

        main.fetchAd("banner", 1, 0);
        main.displayAd();
        PopupWindow bottom = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertEquals(Gravity.BOTTOM, gravity(bottom));
        main.removeAd();
        assertFalse(bottom.isShowing());

        main.fetchAd("takeover", 0, 0);
        main.displayAd();
        assertTrue(logged("onAdOpenedtakeover"));
        // The takeover opens no popup of its own, so the latest popup is still the bottom
        // banner's.
        assertSame(bottom, shadowOf(main.getApplication()).getLatestPopupWindow());
        main.removeAd();
    }

    /**
     * Reads the gravity from the window layout params of the popup's root view, where the banner's
     * position is set.
     */
    private static int gravity(PopupWindow popup) {
        return ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity;
    }
}
