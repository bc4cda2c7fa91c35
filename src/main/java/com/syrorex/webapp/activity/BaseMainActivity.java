/*
 * Shows AdMob ads on behalf of the page: a banner, an interstitial and a rewarded ad. The banner
 * is added over the activity's content frame and stays until closeBanner or the next showBanner.
 * Interstitial and rewarded ads are loaded on request and shown as soon as loading finishes. Each
 * request builds a new ad object and replaces the matching public field. Load failures are only
 * logged.
 */
package com.syrorex.webapp.activity;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

/**
 * The ads that a page asks for, on AdMob
 */
public class BaseMainActivity extends AppCompatActivity {

    public static final String AD_TAG = "AdMob";

    /**
     * Holds the current banner, or null when none is attached; closeBanner depends on this to find
     * what to remove.
     */
    public AdView adView;
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;

    // a banner at the bottom of the screen
    public void showBanner(String adUnitId) {
        // Removing any earlier banner first keeps at most one banner on screen.
        closeBanner();
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(AD_TAG, "banner " + adUnitId + " failed to load: " + errorCode);
            }
        });
        // android.R.id.content is the activity's content frame, so this bottom-centred,
        // wrap-content banner sits on top of the page instead of resizing it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ((ViewGroup) findViewById(android.R.id.content)).addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void closeBanner() {
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView.destroy();
            adView = null;
        }
    }

    // an interstitial, shown once loaded
    public void showInitAd(String adUnitId) {
        // Every call replaces the field with a new interstitial, which is shown from its own
        // onAdLoaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(AD_TAG, "interstitial " + adUnitId + " failed to load: " + errorCode);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showRewardAds(String adUnitId) {
        // Same as the two-argument form with no custom data, so no server-side verification
        // options are set.
        showRewardAds(adUnitId, null);
    }

    // a rewarded ad, shown once loaded; custom data goes to the server-side verification
    public void showRewardAds(String adUnitId, String customData) {
        rewardedAd = new RewardedAd(this, adUnitId);
        // Without custom data, the ad is loaded with no server-side verification options.
        if (customData != null) {
            rewardedAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                    .setCustomData(customData).build());
        }
        Log.i(AD_TAG, "loading rewarded " + adUnitId + " custom data " + customData);
        // The callbacks capture this local, so they show the ad that was loaded even if a later
        // call has already replaced the rewardedAd field.
        RewardedAd ad = rewardedAd;
        ad.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                ad.show(BaseMainActivity.this, new RewardedAdCallback() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // The reward is only logged; nothing here passes it on to the page.
                        Log.i(AD_TAG, "reward " + rewardItem.getAmount() + " " + rewardItem.getType());
                    }
                });
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.e(AD_TAG, "rewarded " + adUnitId + " failed to load: " + errorCode);
            }
        });
    }

    // this AdMob version has no rewarded interstitial: the rewarded ad stands in for it
    public void showRewardInterstitial(String adUnitId) {
        showRewardAds(adUnitId, null);
    }

    /**
     * Forwards to showRewardAds with the same custom data, so both ad kinds share one
     * load-and-show path.
     */
    public void showRewardInterstitial(String adUnitId, String customData) {
        showRewardAds(adUnitId, customData);
    }
}
