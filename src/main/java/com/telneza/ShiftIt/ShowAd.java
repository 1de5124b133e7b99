package com.telneza.ShiftIt;

/**
 * Binds the position so showAD receives it when this Runnable runs.
 */
class ShowAd implements Runnable {
    ShiftItActivity mActivity = null;
    int             mpos      = 0;
    
    @Override
    public void run() {
        mActivity.showAD(mpos);
    }
    
    ShowAd(ShiftItActivity act, int pos) {
        mActivity = act;
        mpos = pos;
    }
    
}
