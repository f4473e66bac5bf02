// Stand-in for the reward of a Google Mobile Ads rewarded video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();

    String getType();
}
