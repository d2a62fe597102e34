// Stand-in for the ad SDK's listener (com.google.android.gms.ads). The stand-in ads never load,
// so none of these callbacks is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
