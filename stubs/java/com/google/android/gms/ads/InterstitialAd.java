/*
 * Plain stand-in for Google's ads SDK, which is not served here and is not rebuilt: nothing
 * ever loads, so no ad shows and no listener is called.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never loads: isLoaded() is false, so callers go on at once. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored, so setting it twice is allowed here; the SDK's InterstitialAd throws
     * IllegalStateException in that case.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
