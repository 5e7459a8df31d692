package com.ads.fsnforunity.fsnlib;

/**
 * Implemented by the game to hear about loads and revenue. OnLoadingCompleted gets code 0 and a
 * null message on success, or the ad service's error code and message.
 */
public interface OnFsnLoadListener {
    void OnLoadingStarted();

    void OnLoadingCompleted(int code, String message);

    void OnAdPaid(String adSource, String adUnitId, long valueMicros, String currencyCode);
}
