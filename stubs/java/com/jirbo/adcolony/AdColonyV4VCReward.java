// Stand-in for AdColony's SDK: the reward of a rewarded ad.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    private final boolean m_success;

    AdColonyV4VCReward(boolean success) {
        m_success = success;
    }

    public boolean success() {
        return m_success;
    }
}
