/* Stand-in for the ad service (not served here): only what FsnAd calls, with no network. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** setNativeAd counts as the impression, and makes each registered asset view report clicks. */
public class NativeAdView extends FrameLayout {
    private View mediaView;
    private View headlineView;
    private View callToActionView;
    private View iconView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        for (View assetView : new View[]{mediaView, headlineView, callToActionView, iconView}) {
            if (assetView != null) {
                assetView.setOnClickListener(v -> nativeAd.recordClick());
            }
        }
        nativeAd.recordImpression();
    }
}
