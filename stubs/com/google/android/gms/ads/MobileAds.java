/*
 * Stand-in for the ad network's SDK, which the package registries here do not serve. No ad is
 * fetched from anywhere; see InterstitialAd.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
