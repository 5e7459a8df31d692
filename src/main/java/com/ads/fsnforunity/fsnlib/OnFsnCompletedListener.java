package com.ads.fsnforunity.fsnlib;

/**
 * Implemented by the game to hear how ShowAd ended: "" after the ad was closed, otherwise why
 * nothing was shown.
 */
public interface OnFsnCompletedListener {
    void OnAdCompleted(String message);
}
