// Stand-in for Applifier's Impact SDK: the listener that MainWindow implements.
package com.applifier.impact.android;

public interface IApplifierImpactListener {
    void onImpactOpen();

    void onImpactClose();

    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onCampaignsAvailable();

    void onCampaignsFetchFailed();
}
