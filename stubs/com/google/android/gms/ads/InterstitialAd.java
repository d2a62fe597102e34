// Stand-in for the ad SDK's full-screen ad (com.google.android.gms.ads). It never loads:
// isLoaded() is always false, so every "show the ad" branch takes its no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * The SDK's show opens a loaded ad; this body does nothing.
     */
    public void show() {
    }
}
