// Stand-in for Flurry's ad SDK: the size and place of the ad that FlurryAds.fetchAd asks for.
package com.flurry.android;

public enum FlurryAdSize {
    BANNER_TOP, BANNER_BOTTOM, FULLSCREEN
}
