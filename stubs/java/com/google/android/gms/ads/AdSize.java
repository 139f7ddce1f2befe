/*
 * Plain stand-in for Google's ads SDK, which is not served here and is not rebuilt: nothing
 * ever loads, so no ad shows and no listener is called.
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Holds no width or height, unlike the SDK's AdSize.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
