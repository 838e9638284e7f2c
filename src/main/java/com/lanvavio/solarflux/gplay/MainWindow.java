/*
 * Hosts the native game and connects it to build settings, expansion-file download and several ad
 * and analytics SDKs. onCreate reads build flags from manifest meta-data into static fields. If
 * the expansion file is missing it launches ObbActivity, and it starts each ad SDK only when its
 * Config flag is on. Native code drives ads by calling fetchAd, polling adReady, calling
 * displayAd, polling adActive and adSkipped, and finally calling removeAd. Flurry and AdColony
 * callbacks update the same three instance flags. Static helpers dereference s_activity, which is
 * set in onCreate and cleared in onDestroy, so they need a live activity.
 */
package com.lanvavio.solarflux.gplay;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.lanvavio.Game.Config;
import com.lanvavio.engine.drNetworkIAP;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.games.GamesClient;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.io.File;

/**
 * Registered with FlurryAds in onStart, so the Flurry callbacks below arrive here and update the
 * ad state flags.
 */
public class MainWindow extends NativeActivity implements FlurryAdListener {
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// constant data
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private static final String LOG_TAG = "MainWindow";
	private static final String TAG     = "MainWindow";

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// static data
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private static Intent s_gplayLoginIntent = null;
	private static Intent s_fbLoginIntent = null;
	/**
	 * True once expansion files are known to exist, either at startup or after
	 * obbDownloadComplete; isADCDone reads it.
	 */
	private static boolean s_adcDone = false;
	private static boolean s_kontagentAvailable = false;
	/**
	 * These build flags and numbers come from manifest meta-data in onCreate; they keep false or 0
	 * when a key is absent or the lookup throws.
	 */
	private static boolean s_isOBBBuild = false;
	private static boolean s_isFullBuild = false;
	private static boolean s_isDebugBuild = false;
	private static boolean s_isPhoneMeta = false;
	private static int s_obbVersionCode = 0;
	private static int s_obbFileLength = 0;
	private static int s_textureType = 0;
	/**
	 * Null means no banner popup is up; showBannerAd builds one only while this is null, and
	 * hideBannerAd sets it back to null.
	 */
	private static PopupWindow s_popUp = null;
	private static LinearLayout s_flurryLayout = null;
	/**
	 * Created in onCreate; Flurry fetches, displays and removes ads inside this container, and
	 * showBannerAd puts it into the popup.
	 */
	private static FrameLayout s_bannerFlurry;
	/**
	 * Set by logContentView to the last view, in tree order, whose class name contains "Native".
	 */
	private static View s_oldView = null;
	private static Intent s_obbIntent = null;
	private static boolean s_termsCheckInProgress = false;
	/**
	 * Starts true and no code here assigns it, so areTermsAccepted returns true.
	 */
	private static boolean s_termsApproved = true;


	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// instance data
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	public static MainWindow s_activity;
	private ViewGroup m_parentViewGroup;
	private ApplifierImpactTestStartActivity m_applifier;
	private OctaneAdColony m_adColony = null;
	public  boolean m_goingToFaceBook;
	public  boolean m_backFromFaceBook;
	public  boolean m_backFromGPlay;
	public  GamesClient m_gamesClient;
	/**
	 * m_adReady is set by fetchAd or spaceDidReceiveAd; m_adActive lasts from displayAd until a
	 * close, completion or failure callback; m_adSkipped stays true unless an AdColony reward
	 * reports success.
	 */
	private boolean m_adReady;
	private boolean m_adActive;
	private int m_versionCode;
	public        AudioManager m_audioManager;
	private 	  boolean m_adSkipped;
	
	public static boolean isOBBBuild() {
		return s_isOBBBuild;
	}

	public static boolean isFullBuild() {
		return s_isFullBuild;
	}
	
	public static boolean isDebugBuild() {
		return s_isDebugBuild;
	}
	
	public static boolean isPhoneBuild() {
		return s_isPhoneMeta;
	}
	
	public static int getOBBVersionCode() {
		return s_obbVersionCode;
	}
	
	public static int getOBBFileLength() {
		return s_obbFileLength;
	}
		
	public static int getTextureType() {
		return s_textureType;
	}	
	
	public String getLocale() { 
		return java.util.Locale.getDefault().getLanguage(); 
	}
	public static void logEvent(String _eventId) 
	{
		FlurryAgent.logEvent(_eventId);
	}
	
	/**
	 * Stores the space Flurry reports; displayAd and removeAd use this value, not the name given
	 * to fetchAd.
	 */
	@Override
	public void spaceDidReceiveAd(String adSpace) {
		Log.i(TAG, "spaceDidReceiveAd " + adSpace);
		m_adReady = true;
		s_currentAdSpace = adSpace;
	}
	
	/**
	 * Completion and close reset both flags, so the native side sees the ad as gone and must fetch
	 * again before another display.
	 */
	@Override
	public void onVideoCompleted(String adSpace) {
		Log.i(TAG, "onVideoCompleted" + adSpace);
		hideBannerAd();
		m_adReady = false;
		m_adActive = false;
	}
	
	@Override
	public boolean shouldDisplayAd(String adSpaceName, FlurryAdType type) {
		Log.i(TAG, "shouldDisplayAd" + adSpaceName);
		return true;
	}
	
	@Override
	public void onAdClosed(String adSpaceName) {
		Log.i(TAG, "onAdClosed" + adSpaceName);
		hideBannerAd();
		m_adReady = false;
		m_adActive = false;
	}
	
	@Override
	public void onApplicationExit(String adSpaceName) {
		Log.i(TAG, "onApplicationExit" + adSpaceName);
	}
	
	@Override
	public void spaceDidFailToReceiveAd(String adSpaceName) {
		Log.i(TAG, "spaceDidFailToReceiveAd" + adSpaceName);
	}
	
	@Override
	public void onAdClicked(String adSpaceName) {
		Log.i(TAG, "onAdClicked" + adSpaceName);
	}
	
	@Override
	public void onAdOpened(String adSpaceName) {
		Log.i(TAG, "onAdOpened" + adSpaceName);
	}
	
	/**
	 * Only m_adActive is cleared, so adReady still reports the earlier fetch as ready.
	 */
	@Override
	public void onRenderFailed(String adSpaceName) {
		Log.i(TAG, "onRenderFailed" + adSpaceName);
		m_adActive = false;
	}


	/**
	 * Shared across the ad calls: type 0 is full screen, 2 a top banner and any other value a
	 * bottom banner; aux picks the AdColony ad kind and, at 1000, also triggers a Chartboost
	 * interstitial.
	 */
	private static int s_currentAdAux;
	private static int s_currentAdType;
	private static String s_currentAdSpace;
	private static String s_currentAdName;

	/**
	 * Under AdColony the ad counts as ready at once, without a network fetch. Under Flurry,
	 * readiness waits for spaceDidReceiveAd. For example, fetchAd("x", 2, 0) with only Flurry
	 * enabled requests a BANNER_TOP ad and leaves adReady false until the callback arrives.
	 */
	public void fetchAd(final String name, int _type, int _aux) {
		Log.i(TAG, "fetchAd " + name +" " + _type +" " + s_currentAdAux);
		m_adReady = false;
		m_adSkipped = true;
		s_currentAdName = name;
		s_currentAdAux = _aux;
		s_currentAdType = _type;

		// An aux of 1000 shows the interstitial right away, and OctaneAdColony.show later treats
		// the same nonzero aux as a rewarded (V4VC) ad.
		if (_aux==1000) {
			showCB();
		}

		// If both flags are on, AdColony wins and Flurry is not asked.
		if (Config.s_enableAdColony) {
			m_adReady = true;
		} else if (Config.s_enableFlurryAds) {
			// Sized as showBannerAd places it: type 0 full screen, 2 a top banner, others a bottom one.
			final FlurryAdSize size = _type == 0 ? FlurryAdSize.FULLSCREEN
					: _type == 2 ? FlurryAdSize.BANNER_TOP : FlurryAdSize.BANNER_BOTTOM;
			// spaceDidReceiveAd answers the fetch and makes the ad ready.
			s_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FlurryAds.fetchAd(s_activity, name, s_bannerFlurry, size);
				}
			});
		}
	}

	public boolean adReady() {
		return m_adReady;
	}

	/**
	 * Both flags are set before showing, so a poller sees active and skipped until callbacks
	 * change them. Banner types get the popup built first so that Flurry has a visible container
	 * to render into.
	 */
	public void displayAd() {
		m_adActive = true;
		m_adSkipped = true;
		if (Config.s_enableAdColony) {
			m_adColony.show();
		} else if (Config.s_enableFlurryAds) {
			if (s_currentAdType != 0) {
				showBannerAd();
			}
			s_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FlurryAds.displayAd(s_activity, s_currentAdSpace, s_bannerFlurry);
					
				}
			});			
		}
	}
	
	public boolean adActive() {
		return m_adActive;
	}

	public boolean adSkipped() {
		return m_adSkipped;
	}

	
	/**
	 * Clears the state flags at once; the Flurry removal itself runs later on the UI thread. Under
	 * AdColony nothing further is needed.
	 */
	public void removeAd() {
		m_adActive = false;
		m_adReady = false;
		if (!Config.s_enableAdColony && Config.s_enableFlurryAds) {
			if (s_currentAdType != 0) {
				hideBannerAd();
			}
			s_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FlurryAds.removeAd(s_activity, s_currentAdSpace, s_bannerFlurry);
				}
			});
		}
	}

	/**
	 * cb is null when Chartboost is disabled, so the flag check must come before any cb call.
	 */
	public void requestCB() {
		Log.i(TAG, "requestCB");
		if (!Config.s_enableChartBoost) {
			return;
		}
		cb.cacheInterstitial();
	}

	/**
	 * The cache check runs after showInterstitial and only adds a log line; showing does not wait
	 * on it.
	 */
	public void showCB() {
		Log.i(TAG, "showCB");
		if (!Config.s_enableChartBoost) {
			return;
		}
		cb.showInterstitial();
		if (cb.hasCachedInterstitial()) {
			Log.i(TAG, "showInterstitial - cache found");
		}
	}

	public void showCBMoreApps() {
		Log.i(TAG, "showCBMoreApps");
		if (!Config.s_enableChartBoost) {
			return;
		}
		cb.showMoreApps();
		if (cb.hasCachedMoreApps()) {
			Log.i(TAG, "showCBMoreApps - cache found");
		}
	}

	/**
	 * Bridges AdColony callbacks to the outer activity's m_adActive and m_adSkipped fields, which
	 * native code polls.
	 */
	private class OctaneAdColony implements AdColonyAdListener,
			AdColonyAdAvailabilityListener, AdColonyV4VCListener {
				
				public void onCreate(NativeActivity _activity) {
		// Registers the configured zones and adds this object as the availability and V4VC
		// listener, so the reward callback below reaches it.
		AdColony.configure(_activity, "version:1.0,store:google",
				Config.s_adColonyAppId, Config.s_adColonyZones);
		AdColony.addAdAvailabilityListener(this);
		AdColony.addV4VCListener(this);

		if (!AdColony.isTablet()) {
		}
	}

	/**
	 * An aux of 0 gives a plain video ad; any other value, such as 1 or 1000, gives a V4VC ad
	 * whose outcome arrives in onAdColonyV4VCReward.
	 */
	public void show() {
		Log.d(TAG, "showColony " + s_currentAdName + " " + s_currentAdAux);
		if (s_currentAdAux == 0) {
			AdColonyVideoAd ad = new AdColonyVideoAd(s_currentAdName)
					.withListener(this);
			ad.show();
		} else {

			AdColonyV4VCAd ad = new AdColonyV4VCAd(s_currentAdName)
					.withListener(this);
			ad.show();
		}
	}

	@Override
	public void onAdColonyV4VCReward(final AdColonyV4VCReward reward) {
		Log.d(TAG, "onAdColonyV4VCReward");
		if (reward.success()) {
			m_adSkipped = false;
			Log.d(TAG, "Success");
		} else {
			m_adSkipped = true;
			Log.d(TAG, "Fail");
		}
	}

	@Override
	public void onAdColonyAdStarted(final AdColonyAd ad) {
		Log.d(TAG, "onAdColonyAdStarted");
	}

	@Override
	public void onAdColonyAdAttemptFinished(final AdColonyAd ad) {
		m_adActive = false;
		Log.d(TAG, "onAdColonyAdAttemptFinished - shown " + ad.shown());
		Log.d(TAG, "onAdColonyAdAttemptFinished - notShown " + ad.notShown());
		Log.d(TAG, "onAdColonyAdAttemptFinished - skipped " + ad.skipped());
		Log.d(TAG, "onAdColonyAdAttemptFinished - canceled " + ad.canceled());
		Log.d(TAG, "onAdColonyAdAttemptFinished - noFill " + ad.noFill());
	}

	@Override
	public void onAdColonyAdAvailabilityChange(final boolean available,
			final String zone_id) {
		Log.d(TAG, "onAdColonyAdAvailabilityChange" + available + " " + zone_id);
	}
}

	/**
	 * Stays null unless Chartboost is enabled in onCreate.
	 */
	private Chartboost cb;

	/**
	 * Every should-callback returns true, so Chartboost never vetoes a request or display.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
		// Called before requesting an interstitial via the Chartboost API server.
		public boolean shouldRequestInterstitial(String location) {
			Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '"
					+ location + "'?");
			return true;
		}
		
		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}


		// Called before an interstitial will be displayed on the screen.
		public boolean shouldDisplayInterstitial(String location) {
			Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '"
					+ location + "'?");
			return true;
		}

		// Called when an interstitial has been received, before it is presented on the screen.
		public void didCacheInterstitial(String location) {
			Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
		}

		// Called when an interstitial has failed to come back from the Chartboost API server with an ad.
		public void didFailToLoadInterstitial(String location) {
			Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
		}

		// Called when the user has exited out of an interstitial without interacting with the ad
		public void didDismissInterstitial(String location) {
			// Re-caching the dismissed location means the next showCB for it can use a preloaded
			// interstitial.
			cb.cacheInterstitial(location);
			Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
		}

		// Called when the interstitial view is closing
		public void didCloseInterstitial(String location) {
			Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
		}

		public void didClickInterstitial(String location) {
			Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
		}

		// Called when an interstitial will be displayed on the screen
		public void didShowInterstitial(String location) {
			Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
		}

		// Called when a URL from an ad fails to load.
		public void didFailToLoadUrl(String url) {
			Log.i(TAG, "URL '" + url + "' REQUEST FAILED");
		}
		
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}
	
		public boolean shouldRequestMoreApps() {
			return true;
		}
	
		public boolean shouldDisplayMoreApps() {
			Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
			return true;
		}
	
	
		// MOREAPPS DELEGATES
		// Called when the more apps page has failed to load
		public void didFailToLoadMoreApps() {
			Log.i(TAG, "MORE APPS REQUEST FAILED");
		}
	
		public void didCacheMoreApps() {
			Log.i(TAG, "MORE APPS CACHED");
		}
	
		public void didDismissMoreApps() {
			Log.i(TAG, "MORE APPS DISMISSED");
		}
	
		public void didCloseMoreApps() {
			Log.i(TAG, "MORE APPS CLOSED");
		}
	
		public void didClickMoreApps() {
			Log.i(TAG, "MORE APPS CLICKED");
		}
	
		public void didShowMoreApps() {
			Log.i(TAG, "MORE APPS SHOWED");
		}

	};

	// interface to java Applifier class
	private class ApplifierImpactTestStartActivity implements
			IApplifierImpactListener {
		private ApplifierImpact ai = null;
		private ApplifierImpactTestStartActivity _self = null;

		public void onCreate(NativeActivity _activity) {
			// Debug mode is on for every build; test mode only for a debug build (fb.isDebug).
			ApplifierImpact.setDebugMode(true);
			ApplifierImpact.setTestMode(s_isDebugBuild);
			new ApplifierImpact(_activity, Config.s_applifierAppId, this);
			Log.d(TAG, "ApplifierImpactTestStartActivity->onCreate()");
		}

		/**
		 * Hands the SDK the resumed activity each time, since it keeps a reference to the current
		 * activity.
		 */
		public void onResume(NativeActivity _activity) {
			ApplifierImpact.instance.changeActivity(_activity);
		}

		public void show() {
			ApplifierImpact.instance.showImpact();
		}

		@Override
		public void onImpactClose() {
			Log.d(TAG, "onImpactClose");
		}

		@Override
		public void onImpactOpen() {
			Log.d(TAG, "onImpactOpen");
		}

		@Override
		public void onVideoStarted() {
			Log.d(TAG, "onVideoStartedonVideoStarted");
		}

		@Override
		public void onVideoCompleted(String rewardItemKey, boolean skipped) {

			// Check if video was skipped
			if (skipped) {
				// The video was skipped!
				Log.d(TAG, "Video was skipped!");
			} else {
				// The video was watched entirely!
				Log.d(TAG, "onVideoCompleted");
			}
		}

		@Override
		public void onCampaignsAvailable() {
			Log.d(TAG,
					"ApplifierImpactTestStartActivity->onCampaignsAvailable()");
		}

		@Override
		public void onCampaignsFetchFailed() {
			Log.d(TAG,
					"ApplifierImpactTestStartActivity->onCampaignsFetchFailed()");
		}

	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// static functionality
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	public static void doOverlay() {
		// Start the Google Play login activity on top of this one
		Log.i(TAG, "doOverlay");
		// Kept in a static field; the login activity is started above this one and comes back
		// through onActivityResult.
		s_gplayLoginIntent = new Intent(s_activity, GPlayActivity.class);
		s_activity.startActivity(s_gplayLoginIntent);
	}

	public static void performTermsCheck() {
	}

	public static boolean areTermsAccepted() {		
		return s_termsApproved;
	}

	public static boolean isKontagentAvailable() {
		return s_kontagentAvailable;
	}

	public static void trackEvent(String _name) {
	}

	public static void trackEvent(String _name, int _val) {
	}

	public static void trackEvent(String _name, String _val) {
	}

	public static void trackEvent(String _name, float _val) {
	}

	/**
	 * Once set, isADCDone answers true without asking ObbActivity.
	 */
	public void obbDownloadComplete() {
		s_adcDone = true;
	}
	
	// Reports whether the expansion files are available, either already
	// present at startup or downloaded by ObbActivity.
	public boolean isADCDone() {		
		// After a true answer this stays true; before that, ObbActivity is asked on every call and
		// its answer is not stored here.
		if (s_adcDone) {
			return true;
		} else {
			if (ObbActivity.isCompleted()) {
				Log.i(TAG+":isADCDone", "OBB DOWNLOAD COMPLETE");
			}
			 
			return ObbActivity.isCompleted();
		}
	}

	/**
	 * Holds the manifest versionCode read in onCreate, or 0 if that lookup failed.
	 */
	public int getVersionCode() {
		Log.i(TAG, "getVersionCode - called");
		return m_versionCode;
	}

	/**
	 * Builds <external storage>/Android/obb/<package>/main.<obb version>.<package>.obb. For
	 * example, obb version 3 and package p give .../Android/obb/p/main.3.p.obb. If that file is
	 * missing, a fixed alternate directory is tried; if neither exists, the first path is still
	 * returned.
	 */
	public String getOBBPath() {
		File expPath = null;
		String name = "";
		String baseDir;

		expPath = Environment.getExternalStorageDirectory();

		String state = Environment.getExternalStorageState();

		// An unmounted card is only logged; the path is still built and returned.
		if (!Environment.MEDIA_MOUNTED.equals(state)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			Log.i(TAG, "[getOBBPath] read/write to storage failed!");
		}

		name += "main.";
		// With no fb.obb_version meta-data this is 0, giving main.0.<package>.obb.
		name += s_obbVersionCode;
		name += ".";
		name += getPackageName();
		name += ".obb";

		baseDir = "/Android/obb/";
		baseDir += getPackageName();
		baseDir += "/";

		expPath = new File(expPath.getAbsolutePath() + baseDir, name);
		Log.i(TAG, "[getOBBPath] OBB file is:"+expPath.getAbsolutePath());
		if (!expPath.exists()) {
			Log.i(TAG, "[getOBBPath] OBB file doesn't exist:" + expPath.getAbsolutePath());
			// fall back to a fixed alternate location
			File altPath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/com.lanvavio.solarflux/" + name);
			if (altPath.exists()) {
				return altPath.getAbsolutePath();
			}
			Log.i(TAG, "[getOBBPath] Alternate OBB file doesn't exist:" + altPath.getAbsolutePath());
		}

		return expPath.getAbsolutePath();
	}
	
	/**
	 * Depth-first walk that indents one extra space per level. Because it keeps overwriting
	 * s_oldView, the last matching view in visit order wins.
	 */
	public void logContentView(final View parent, final String indent) {
		Log.i("test", indent + parent.getClass().getName());
		if (parent.getClass().getName().contains("Native")) {
			Log.i("logContentView", "SET!");	
			s_oldView = parent;
		}
	
	    if (parent instanceof ViewGroup) {
	        final ViewGroup group = (ViewGroup) parent;
	
	        for (int i = 0; i < group.getChildCount(); i++) {
	            logContentView(group.getChildAt(i), indent + " ");
	        }
	    }
	
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// lifecycle functionality
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		// Set first so that code called later in onCreate, such as starting ObbActivity, can use
		// s_activity.
		s_activity = this;
		s_kontagentAvailable = false;
		m_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		m_goingToFaceBook = false;
		m_backFromFaceBook = false;
		
		// see if we are resuming from facebook
		if (_savedInstanceState != null) {
			// Reads back the flag that onSaveInstanceState stored under "GoingToFB".
			m_backFromFaceBook = _savedInstanceState.getBoolean("GoingToFB");

			Log.v(TAG, "onCreate with saved bundle - back from facebook is " + m_backFromFaceBook);
		} else {
			Log.v(TAG, "onCreate with saved bundle with no bundle");
		}
		
		FacebookActivity.onCreate(_savedInstanceState);

		// turn off title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// turn off status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// If the manifest has no meta-data, metaData is null and the exception is caught,
			// leaving every flag at its default.
			s_isOBBBuild = ai.metaData.getBoolean("fb.isOBB", false);
			s_isFullBuild = ai.metaData.getBoolean("fb.isFull", false);
			s_isDebugBuild = ai.metaData.getBoolean("fb.isDebug", false);
			s_textureType = ai.metaData.getInt("fb.texture_type", 0);
			s_obbVersionCode = ai.metaData.getInt("fb.obb_version", 0);
			s_obbFileLength = ai.metaData.getInt("fb.obb_file_length", 0);
			s_isPhoneMeta = ai.metaData.getBoolean("fb.isPhone", false);
		} catch (Exception e) {
			Log.e(TAG, "Package Manager EXCEPTION:" + e);
		}
		Log.v(TAG, "META DATA: isOBB:" + s_isOBBBuild + " texType:"
				+ s_textureType + " obbVer:" + s_obbVersionCode + " obbLen:"
				+ s_obbFileLength);

		// requestWindowFeature must run before content is added, so the title and status bar are
		// set up before super.onCreate.
		super.onCreate(_savedInstanceState);

		if (!isTaskRoot()) {
			// Android launched another instance of the root activity into an
			// existing task
			// so just quietly finish and go away, dropping the user back into
			// the activity
			// at the top of the stack (ie: the last state of this task)
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			// Only a launcher MAIN intent is finished here, and onCreate stops there, before the
			// downloader and the ad SDKs start.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		// check whether the expansion files are available
		boolean haveOBBFiles = ObbActivity.expansionFilesDelivered(this);

		Log.v("[MainWindow:onCreate]", "Have OBB files:" + haveOBBFiles);

		// Keeps the startup result so isADCDone can return true without querying ObbActivity
		// again.
		s_adcDone = haveOBBFiles;

		// if they don't, then launch the OBB downloader.
		if (!haveOBBFiles) {
			// The downloader runs on top of this activity; isADCDone reports when it has
			// completed.
			s_obbIntent = new Intent(this, ObbActivity.class);
			s_activity.startActivity(s_obbIntent);
		}

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// If the lookup fails, m_versionCode stays 0.
			m_versionCode = pInfo.versionCode;
		} catch (Exception e) {
			Log.e(TAG, "EXCEPTION:" + e);
		}

		ViewGroup vg = (ViewGroup) getWindow().getDecorView();
		// Walks the decor view to record the native content view in s_oldView.
		logContentView(vg, " ");

		if (Config.s_enableApplifier) {
			m_applifier = new ApplifierImpactTestStartActivity();
			m_applifier.onCreate(this);
		}

		if (Config.s_enableChartBoost) {
			// chartboost init
			cb = Chartboost.sharedChartboost();
		    // cb stays null unless Chartboost is enabled, and every later cb call checks the same
		    // flag.
		    cb.onCreate(this, Config.s_chartBoostAppId, Config.s_chartBoostAppSignature, chartBoostDelegate);
		    cb.setImpressionsUseActivities(true);
		    cb.startSession();	
		}

		
		if (Config.s_enableAdColony) {
			// adcolony init
			m_adColony = new OctaneAdColony();
			m_adColony.onCreate(this);
		}

		// Flurry fetches its ads into this container, which showBannerAd puts into its popup.
		s_bannerFlurry = new FrameLayout(this);
		
		// Cleared so no fetch counts as ready until fetchAd or spaceDidReceiveAd runs.
		m_adReady = false;

		// Calling getOBBPath here logs the resolved path, including the fallback check, once at
		// startup.
		Log.v(TAG, "OBB ROOT:" + getOBBPath());
	}

	@Override
	public void onStart() {
		Log.i(TAG, "OnStart");
		super.onStart();
		// The phone meta-data flag selects which Flurry session key is used; the session is ended
		// in onStop.
		if (s_isPhoneMeta) {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_PHONE_API_KEY");			
		} else {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");			
		}
		// Set on every start so Flurry ad callbacks reach this instance.
		FlurryAds.setAdListener(this);
		
		if (Config.s_enableChartBoost) {
			cb.onStart(this);
		}
	}

	@Override
	public void onRestart() {
		Log.i(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i(TAG, "OnResume");
		if (Config.s_enableApplifier) {
			m_applifier.onResume(this);
		}

		if (Config.s_enableAdColony) {
			AdColony.resume(this);
		}
		
		// ObbActivity sets this when the user backs out of the downloader; the app then finishes
		// and ends the process with status 1.
		if (ObbActivity.m_backButtonPressed) {
			finish(); // we're exiting the app, this will call the
						// onDestroy(...)
			System.exit(1);
		}
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();

		// Pairs with AdColony.resume in onResume.
		if (Config.s_enableAdColony) {
			AdColony.pause();
		}
	}

	// Called after onStop()
	@Override
	public void onDestroy() {
		Log.v(TAG, "DESTROY");

		super.onDestroy();

		// The null check covers a run where onCreate returned early before cb was created.
		if (Config.s_enableChartBoost && cb != null) {
			cb.onDestroy(this);
		}

		// Static helpers called after this point would dereference null.
		s_activity = null;
	}

	@Override
    protected void onStop()
    {  
        super.onStop();
        
		// Banner ads (any nonzero type) are removed from the container when the activity stops;
		// the Flurry session is then closed to match onStartSession in onStart.
		if (s_currentAdType != 0) {
			FlurryAds.removeAd(this, s_currentAdSpace, s_bannerFlurry);
		}	        
		FlurryAgent.onEndSession(this);
		if (Config.s_enableChartBoost) {
			cb.onStop(this);
		}
    }

	/**
	 * The null check runs on the calling thread; the popup is built inside the posted runnable,
	 * because views must be created on the UI thread.
	 */
	public static void showBannerAd() {		
		if (s_popUp==null) {
			s_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (Config.s_enableFlurryAds) {
						
						
						Log.i(TAG, "showBannerAd showing...");
						s_popUp = new PopupWindow (s_activity);
						// The window layout mode set next asks the window manager for wrap-content
						// in both directions instead of this explicit 320x50 size.
						s_popUp.setWidth(320);
						s_popUp.setHeight(50);
						s_popUp.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						s_popUp.setClippingEnabled(false);
						
						s_flurryLayout = new LinearLayout(s_activity);

						LinearLayout mainLayout = new LinearLayout(s_activity);

						// negative padding pulls the banner layout in slightly
						s_flurryLayout.setPadding(-5, -5, -5, -5);

			            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
			            		ViewGroup.LayoutParams.WRAP_CONTENT,
			            		ViewGroup.LayoutParams.WRAP_CONTENT);
			            
			            params.setMargins(0, 0, 0, 0);
			            
						s_flurryLayout.setOrientation(LinearLayout.VERTICAL);
						// s_bannerFlurry must have no parent here, which is why hideBannerAd
						// detaches it before dropping the layout.
						s_flurryLayout.addView(s_bannerFlurry, params);
						
						s_popUp.setContentView(s_flurryLayout);
						int location;							

						// Matches fetchAd's sizing: type 2 goes to the top, and 0 or any other
						// type to the bottom.
						switch (s_currentAdType) {
						case 0:
							location = Gravity.BOTTOM;
							break;
						case 2:
							location = Gravity.TOP;
							break;
						default:
							location = Gravity.BOTTOM;
							break;			
						}
						
						// Replaces the activity content with an empty layout that serves as the
						// anchor for showAtLocation.
						s_activity.setContentView(mainLayout, params);	
						s_popUp.showAtLocation(mainLayout, location, 0, 0);
						s_popUp.update();
					}
				}							
			});
		}
	}
	
	/**
	 * Detaching s_bannerFlurry lets a later showBannerAd add it to a new layout, since Android
	 * refuses to add a view that already has a parent.
	 */
	public static void hideBannerAd() {
		if (s_popUp != null) {
			s_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (Config.s_enableFlurryAds) {
						s_flurryLayout.removeView(s_bannerFlurry);
						s_popUp.dismiss();
						s_popUp = null;
						s_flurryLayout = null;
					}
				}
			});
		}

	}

	
	/**
	 * Volume keys change the music stream (the one chosen in onCreate) and show the system volume
	 * UI; other keys are reported as not handled.
	 */
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		boolean l_handled = false;

		switch (_keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			m_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			l_handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			m_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			l_handled = true;
			break;
		}

		return l_handled;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes first to the IAP handler, then to the Facebook helper, and reaches super
		// only if neither claims it.
		if (!drNetworkIAP.onActivityResult(requestCode, resultCode, data)
				&& !FacebookActivity.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle _savedInstanceState) {
		super.onSaveInstanceState(_savedInstanceState);
		FacebookActivity.onSaveInstanceState(_savedInstanceState);
		// Read back in onCreate as m_backFromFaceBook when the activity is recreated.
		_savedInstanceState.putBoolean("GoingToFB", m_goingToFaceBook);
		Log.d(TAG, "onSaveInstanceState - m_goingToFaceBook is " + m_goingToFaceBook);
	}

	@Override
	public void onBackPressed() {
		// If Chartboost does not consume the press, the method simply returns, so back has no
		// other effect here.
		if (Config.s_enableChartBoost) {
			if (cb.onBackPressed()) {
				// If a Chartboost view exists, close it and return
				return;
			}
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning true allows the options menu to open.
		return true;
	}	

}
