package com.telneza.ShiftIt.Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.telneza.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game as its launcher would: the GL view is the content, GLES 2 as the manifest
 * asks, billing is checked and the interstitial is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startsWithGlViewBillingAndAd() {
        startup activity = GameStart.start().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        GLSurfaceView view = (GLSurfaceView) content.getChildAt(0);
        assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "mSupportBilling"));
        Object ad = ReflectionHelpers.getField(activity, "mInterstitialAd");
        assertTrue(((com.google.android.gms.ads.InterstitialAd) ad).isLoaded());
    }
}
