// Stand-in for Flurry's ad SDK: the kind of ad that FlurryAdListener.shouldDisplayAd is asked about.
package com.flurry.android;

public enum FlurryAdType {
    WEB_TAKEOVER
}
