/* Stand-in for the ad service (not served here): only what FsnAd calls, with no network. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
