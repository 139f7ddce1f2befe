/*
 * Plain stand-in for Google's ads SDK, which is not served here and is not rebuilt: nothing
 * ever loads, so no ad shows and no listener is called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that shows nothing: an empty view group. */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored and never throws; the SDK's AdView throws IllegalStateException if the unit id is
     * set a second time.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
