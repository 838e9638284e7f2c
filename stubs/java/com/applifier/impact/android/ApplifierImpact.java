// Stand-in for Applifier's Impact video ad SDK, which no registry serves. It reaches no server:
// showImpact plays a video at once through the listener.
package com.applifier.impact.android;

import android.app.Activity;

public class ApplifierImpact {
    public static ApplifierImpact instance = null;

    private final IApplifierImpactListener m_listener;
    private Activity m_activity;

    public ApplifierImpact(Activity activity, String appId, IApplifierImpactListener listener) {
        m_activity = activity;
        m_listener = listener;
        instance = this;
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setTestMode(boolean test) {
    }

    public void changeActivity(Activity activity) {
        m_activity = activity;
    }

    /** The activity that the SDK is attached to. */
    public Activity getActivity() {
        return m_activity;
    }

    public boolean showImpact() {
        m_listener.onImpactOpen();
        m_listener.onVideoStarted();
        m_listener.onVideoCompleted(null, false);
        m_listener.onImpactClose();
        return true;
    }
}
