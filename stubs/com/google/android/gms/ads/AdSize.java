// Stand-in for the ad service's SDK: no ad network is called. See README.md.
package com.google.android.gms.ads;

public final class AdSize
{
    /** The screen's width, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    /**
     * Fixed at 50 here, while real smart banners vary in height with the screen.
     */
    final int mHeightDp;

    private AdSize(int heightDp)
    {
        mHeightDp = heightDp;
    }
}
