/* Stand-in for the ad service (not served here): only what FsnAd calls, with no network. */
package com.google.android.gms.ads.nativead;

/** Media of a stand-in ad: nothing plays. */
public class MediaContent {
}
