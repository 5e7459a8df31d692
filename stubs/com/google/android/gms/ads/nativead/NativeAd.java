/* Stand-in for the ad service (not served here): only what FsnAd calls, with no network. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** An ad from the stand-in AdLoader; NativeAdView reports its impression and clicks. */
public class NativeAd {
    /**
     * Every impression pays a fixed 1500 micros in USD here, whereas the real service reports what
     * the ad actually earned.
     */
    private static final long IMPRESSION_VALUE_MICROS = 1500L;
    private static final String CURRENCY_CODE = "USD";

    private final String headline;
    private final String callToAction;
    private final Image icon;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    /**
     * This constructor is public here, but the real NativeAd is abstract and comes only from an
     * AdLoader.
     */
    public NativeAd(String headline, String callToAction, Image icon, MediaContent mediaContent,
                    ResponseInfo responseInfo, AdListener adListener) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.icon = icon;
        this.mediaContent = mediaContent;
        this.responseInfo = responseInfo;
        this.adListener = adListener;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /** A destroyed ad reports no more revenue. */
    public void destroy() {
        onPaidEventListener = null;
    }

    void recordImpression() {
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(IMPRESSION_VALUE_MICROS, CURRENCY_CODE));
        }
    }

    void recordClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }
}
