// Stand-in for AdColony's SDK: paid the reward of a rewarded ad.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
