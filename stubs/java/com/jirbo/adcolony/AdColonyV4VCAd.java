// Stand-in for AdColony's SDK: a rewarded (V4VC) video ad. Once it has played, every V4VC
// listener is paid a successful reward.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        m_listener = listener;
        return this;
    }

    @Override
    void played() {
        for (AdColonyV4VCListener listener : AdColony.s_v4vcListeners) {
            listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
        }
    }
}
