// Stand-in for a Google Mobile Ads rewarded video (the ad service is not served for this code): a load
// always succeeds, and show() plays the whole video at once and grants a fixed reward. Every listener
// call happens on the main thread, and none after destroy().
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public static final int REWARD_AMOUNT = 5;
    public static final String REWARD_TYPE = "coins";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return REWARD_AMOUNT;
                    }

                    @Override
                    public String getType() {
                        return REWARD_TYPE;
                    }
                });
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    /** Drops the listener and the loaded video; an answer still on its way reaches no one. */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    public String getMediationAdapterClassName() {
        return RewardedVideoAd.class.getName();
    }
}
