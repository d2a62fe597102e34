// Stand-in for the ad SDK's banner view (com.google.android.gms.ads), which can't be had here.
// It never loads an ad, so its listener's onAdLoaded never fires and the banner stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Empty here; the SDK's loadAd fetches a banner and reports through the listener.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
