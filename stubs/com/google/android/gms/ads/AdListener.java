// Stand-in for the ad service's SDK: no ad network is called. See README.md.
package com.google.android.gms.ads;

/**
 * Lacks the real listener's other callbacks, such as onAdOpened and onAdClosed.
 */
public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }
}
