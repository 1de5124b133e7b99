/*
 * Shows a review prompt that cannot be cancelled, so the user has to press one of its two buttons.
 * Pressing "yes" reports flag 1 to native code and opens the store page. Pressing "later" reports
 * flag 0.
 */
package com.telneza.ShiftIt;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telneza.Jnilib.GL2JNILib;
import com.telneza.SimpleGame.GL2JNIActivity;

class AskforReview implements Runnable{
	ShiftItActivity mActivity = null;
	String mreviewContent;
	String mbtnYes, mbtnNo, mbtnLater;
	
	/**
	 * Builds and shows a dialog, so it must run on the UI thread; askForReview posts it there with
	 * runOnUiThread.
	 */
	public void run()
	{
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
	    
	    // setCancelable(false) blocks dismissal by back press or by touching outside the dialog,
	    // so setReviewFlag is called once for each time the dialog is shown.
	    alertDialog.setMessage(mreviewContent)
	        .setPositiveButton(mbtnYes, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	GL2JNILib.setReviewFlag(1);
	        		GL2JNIActivity.openLink("market://details?id=com.telneza.ShiftIt.Google");
	            }
	    })
	    .setNeutralButton(mbtnLater, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	GL2JNILib.setReviewFlag(0);
	            }
	    }).setCancelable(false).create().show();
	}
	
	AskforReview(ShiftItActivity act, String content, String btnOK, String btnNo, String btnLater)
	{
		mActivity = act;
		mreviewContent = content;
		mbtnYes = btnOK;
		mbtnNo = btnNo;
		mbtnLater = btnLater;
	}
}
