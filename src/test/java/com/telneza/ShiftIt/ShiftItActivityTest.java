package com.telneza.ShiftIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.telneza.GameStart;
import com.telneza.Jnilib.ShadowGL2JNILib;
import com.telneza.ShiftIt.Google.R;
import com.telneza.ShiftIt.Google.startup;
import com.telneza.billing.BillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Purchases, the interstitial ad and the review prompt, asked for as the engine asks.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftItActivityTest {
    @After
    public void storeAnswersUnpaid() {
        BillingService.setAnswerPaid(false);
        BillingService.setBillingSupported(true);
    }

    @Test
    public void unpaidPurchaseCompletesAndGrantsNothing() {
        GameStart.start();
        ShiftItActivity.BuyWorld(2);
        // The answers are only queued until the main looper runs them, so the list would still be
        // empty without this.
        idle();
        // An unpaid request comes back cancelled with no purchase, so the engine only hears that
        // the purchase ended.
        assertEquals(Arrays.asList("setIAPComplete"), ShadowGL2JNILib.calls);
    }

    @Test
    public void paidPurchasesGrantWhatWasBought() {
        GameStart.start();
        // Paid is set after start and only affects requestPurchase, so from here on each request
        // gets a result code and then a purchase.
        BillingService.setAnswerPaid(true);
        ShiftItActivity.BuyHint(0);
        ShiftItActivity.BuyHint(1);
        ShiftItActivity.BuyCoin(-1);
        ShiftItActivity.BuyCoin(1);
        ShiftItActivity.BuyCoin(5);
        ShiftItActivity.BuyWorld(0);
        ShiftItActivity.BuyWorld(2);
        ShiftItActivity.BuyWorld(9);
        ShiftItActivity.BuyActionMode();
        idle();
        assertEquals(Arrays.asList("setIAPComplete", "addHint 3", "setIAPComplete", "addHint 12",
                "setIAPComplete", "addCoin 0", "setIAPComplete", "addCoin 1", "setIAPComplete", "addCoin 2",
                "setIAPComplete", "unlockWorld 1", "setIAPComplete", "unlockWorld 2",
                "setIAPComplete", "unlockWorld 3", "setIAPComplete", "unlockAction"), ShadowGL2JNILib.calls);
    }

    @Test
    public void unsupportedBillingShowsDialogAndCompletes() {
        // This is set before start because the billing check runs during startup.
        BillingService.setBillingSupported(false);
        startup activity = GameStart.start().get();
        ShiftItActivity.BuyHint(1);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.billing_not_supported_message), shadowOf(dialog).getMessage());
        // requestPurchase refuses when billing is unsupported, yet the engine is still told the
        // purchase ended.
        assertEquals(Arrays.asList("setIAPComplete"), ShadowGL2JNILib.calls);
    }

    @Test
    public void popupAdIsShownAndReloadedAfterClosing() {
        GameStart.start();
        ShiftItActivity.showDroidHenPopupAds();
        // The stub's show does nothing unless an ad is loaded, so a second log entry proves the ad
        // was loaded again after the first one closed.
        ShiftItActivity.showDroidHenPopupAds();
        idle();
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void reviewYesRatesAndOpensMarketLaterDefers() {
        startup activity = GameStart.start().get();
        AlertDialog dialog = askForReview();
        assertEquals("Rate Shift It?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.telneza.ShiftIt.Google",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Later is expected to record flag 0, after the Yes button recorded flag 1.
        askForReview().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Arrays.asList("setReviewFlag 1", "setReviewFlag 0"), ShadowGL2JNILib.calls);
    }

    /**
     * Idling first lets the dialog be shown before the latest one is fetched.
     */
    private static AlertDialog askForReview() {
        ShiftItActivity.askForReview("Rate Shift It?", "Yes", "No", "Later");
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Runs every task queued on the main looper, including billing answers, dialogs and started
     * activities.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
