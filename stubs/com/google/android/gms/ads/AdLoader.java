/* Stand-in for the ad service (not served here): only what FsnAd calls, with no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.nativead.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.regex.Pattern;

/**
 * Answers loadAd on the calling thread: an ad unit id of the form ca-app-pub-digits/digits gets
 * an ad that names it, any other id fails with code 1 (invalid request).
 */
public class AdLoader {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final String AD_SOURCE_NAME = "Stand-in ad source";

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;
    private final AdListener adListener;
    private final NativeAdOptions nativeAdOptions;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        onNativeAdLoadedListener = builder.onNativeAdLoadedListener;
        adListener = builder.adListener;
        nativeAdOptions = builder.nativeAdOptions;
    }

    /**
     * The request is ignored here, whereas the real AdLoader fetches an ad over the network. The
     * stored native ad options never shape the result.
     */
    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit id: \"" + adUnitId + "\""));
            }
            return;
        }
        NativeAd ad = new NativeAd("Ad for " + adUnitId, "Open " + adUnitId,
                new NativeAd.Image(new ColorDrawable(0xFFFFA000)), new MediaContent(),
                new ResponseInfo(new AdapterResponseInfo(AD_SOURCE_NAME)), adListener);
        if (onNativeAdLoadedListener != null) {
            onNativeAdLoadedListener.onNativeAdLoaded(ad);
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        /**
         * context is ignored here, unlike the real Builder, which needs it to reach the ad
         * service.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.onNativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions) {
            this.nativeAdOptions = nativeAdOptions;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
