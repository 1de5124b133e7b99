/*
 * Stand-in for the ad network's listener: InterstitialAd calls onAdClosed when an ad shown is
 * closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
