/*
 * Stand-in for the ad network's full-screen ad. loadAd makes a plain ad ready at once; show logs
 * it, uses it up and closes it, telling the listener onAdClosed. Nothing is fetched or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static String TAG = "InterstitialAd";
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        Log.d(TAG, "shown: " + mAdUnitId);
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}
