/*
 * Stand-in for AdMob (com.google.android.gms:play-services-ads), which cannot be had here: Maven
 * Central does not serve it. Only the members the app calls; no ad ever fills.
 */
package com.google.android.gms.ads;

/**
 * Lacks AdMob's onAdClicked and onAdImpression callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
