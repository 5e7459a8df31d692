/* Stand-in for the ad service (not served here): only what FsnAd calls, with no network. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
