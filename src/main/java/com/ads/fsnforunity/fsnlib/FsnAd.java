/*
 * Loads one native ad at a time with the Google Mobile Ads AdLoader and shows it full screen in a
 * dialog, hosted by FsnActivity, with a countdown before the close button works. Public calls post
 * onto mainHandler. The loader is built on a new thread, and its results are posted back so that
 * nativeAd, lastLoadTimeMs and isAdLoading are updated on the main thread. ShowAd clears nativeAd
 * as it starts the host, and hands that ad to a new AdDialog. Dismissing the dialog clears it,
 * destroys the ad, finishes the host activity, optionally reloads and reports completion. Init
 * values are read when a load starts, and the close-button settings when a dialog is built.
 */
package com.ads.fsnforunity.fsnlib;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class FsnAd extends Application {

    private String adUnitId = "";
    /**
     * Used as the dialog countdown whenever showCountDownSec is 0.
     */
    private int countDownSec = 3;
    private boolean loadNewAfterClose = true;
    private boolean startMuteVideo = false;
    private boolean autoDismissWhenAdClicked = false;

    private NativeAd nativeAd;
    private AdDialog dialog;
    private OnFsnLoadListener onFsnLoadListener;

    /**
     * Set when an ad arrives; IsAdReady treats an ad older than 60 minutes as not ready.
     */
    private long lastLoadTimeMs = 0L;
    /**
     * Set in DoLoadAd before the loader thread starts and cleared on success or failure, so only
     * one request is in flight.
     */
    private boolean isAdLoading = false;

    /**
     * Callbacks from the loader thread and the SDK are posted here so that shared fields change on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ===== close button config =====
    private volatile boolean closeOnLeft = false;

    // 劫持模式：>0 表示劫持几秒（独立于普通 countDownSec），0 表示普通模式用 countDownSec
    private volatile int showCountDownSec = 0;

    // 劫持模式下：true=显示目标到0后关闭；false=显示到1后关闭
    private volatile boolean countDownToZero = false;

    // 劫持模式下：0=归零后隐藏关闭按钮，1 秒后再显示；>0=归零后延迟N毫秒再显示
    private volatile int closeDelayMs = 0;

    // 是否显示圆环
    private volatile boolean showRing = false;

    /**
     * 初始化
     */
    public void Init(String adUnitId, int countDownSec, boolean loadNewAfterClose, boolean startMuteVideo,
                     boolean autoDismissWhenAdClicked) {
        this.adUnitId = adUnitId;
        this.countDownSec = countDownSec;
        this.loadNewAfterClose = loadNewAfterClose;
        this.startMuteVideo = startMuteVideo;
        this.autoDismissWhenAdClicked = autoDismissWhenAdClicked;
    }

    /**
     * 设置广告 监听
     */
    public void SetFsnListener(OnFsnLoadListener onFsnLoadListener) {
        this.onFsnLoadListener = onFsnLoadListener;
    }

    /**
     * 设置关闭按钮行为（圆环显示与 countDownToZero 一致）
     *
     * @param closeOnLeft      true=左上角，false=右上角
     * @param showCountDownSec 0=不劫持；>0=劫持秒数（独立于普通countDownSec）
     * @param countDownToZero  插屏模式：true显示到0关闭；false显示到1关闭
     * @param closeDelayMs     插屏模式：0 归零后 1 秒显示；>0 归零后延迟多少ms显示
     */
    public void SetCloseButtonConfig(boolean closeOnLeft, int showCountDownSec,
                                     boolean countDownToZero, int closeDelayMs) {
        // 是否显示圆环沿用 countDownToZero 的值
        SetCloseButtonConfig(closeOnLeft, showCountDownSec, countDownToZero, closeDelayMs, countDownToZero);
    }

    /**
     * 扩展：可显式设置是否显示圆环
     */
    public void SetCloseButtonConfig(boolean closeOnLeft, int showCountDownSec,
                                     boolean countDownToZero, int closeDelayMs, boolean showRing) {
        this.closeOnLeft = closeOnLeft;
        this.showCountDownSec = showCountDownSec;
        this.countDownToZero = countDownToZero;
        // Negative delays become 0, which the dialog treats as the fixed one-second gap before
        // showing the close button.
        this.closeDelayMs = Math.max(0, closeDelayMs);
        this.showRing = showRing;
    }

    /**
     * 加载广告
     *
     * @param activity 当前界面Activity
     */
    public void LoadAd(Activity activity) {
        // Posting makes every load decision run on the main thread, in order with the success and
        // failure posts that clear isAdLoading.
        mainHandler.post(() -> DoLoadAd(activity));
    }

    private void DoLoadAd(Activity activity) {
        // An expired ad is not ready, so it does not block a new load; the new ad replaces it on
        // arrival.
        if (IsAdReady() || isAdLoading) {
            return;
        }
        // The loader is given the application context rather than the activity.
        Context context = activity.getApplicationContext();

        // Set before the thread starts, so a second LoadAd posted meanwhile returns at the check
        // above.
        isAdLoading = true;
        if (onFsnLoadListener != null) {
            onFsnLoadListener.OnLoadingStarted();
        }

        // The builder and loadAd run on a fresh thread; each callback below posts back to
        // mainHandler before touching fields.
        executeOnNewThread(() -> {
            AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                    .forNativeAd(ad -> mainHandler.post(() -> {
                        if (this.nativeAd != null) {
                            this.nativeAd.destroy();
                        }
                        this.nativeAd = ad;
                        this.lastLoadTimeMs = System.currentTimeMillis();

                        // Revenue reports run on yet another new thread, with the source name
                        // taken from the ad's loaded adapter. adUnitId is the field's value at
                        // report time.
                        ad.setOnPaidEventListener(value -> {
                            executeOnNewThread(() -> {
                                long valueMicros = value.getValueMicros();
                                String currencyCode = value.getCurrencyCode();
                                String adSource = getAdSource(ad);
                                if (onFsnLoadListener != null) {
                                    onFsnLoadListener.OnAdPaid(adSource, adUnitId,
                                            valueMicros, currencyCode);
                                }
                            });
                        });

                        // The ad is stored before the flag clears, so IsAdReady is already true
                        // when OnLoadingCompleted(0, null) fires.
                        isAdLoading = false;
                        if (onFsnLoadListener != null) {
                            onFsnLoadListener.OnLoadingCompleted(0, null);
                        }
                    }))
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure nativeAd is left as it was, and the listener gets the SDK
                            // error code and message.
                            mainHandler.post(() -> {
                                isAdLoading = false;
                                if (onFsnLoadListener != null) {
                                    onFsnLoadListener.OnLoadingCompleted(loadAdError.getCode(), loadAdError.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onAdClicked() {
                            // Only marks the dialog; it is dismissed after its window regains
                            // focus, for example on returning from the ad's destination.
                            if (dialog != null && autoDismissWhenAdClicked) {
                                dialog.setDismissAdOnNextResume(true);
                            }
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setRequestMultipleImages(true)
                            .setVideoOptions(new VideoOptions.Builder().setStartMuted(startMuteVideo).build())
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        });
    }

    /**
     * Returns an empty string when the ad, its response info or its loaded adapter info is null.
     */
    private static String getAdSource(NativeAd ad) {
        if (ad != null) {
            ResponseInfo responseInfo = ad.getResponseInfo();
            if (responseInfo != null) {
                AdapterResponseInfo adapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
                if (adapterResponseInfo != null) {
                    return adapterResponseInfo.getAdSourceName();
                }
            }
        }
        return "";
    }

    /**
     * show native ad
     *
     * @param activity 当前Activity
     */
    public void ShowAd(Activity activity, OnFsnCompletedListener onFsnCompletedListener) {
        mainHandler.post(() -> {
            // Only one dialog at a time; a second ShowAd reports "Another ad is showing" and keeps
            // the ready ad for later.
            if (dialog != null) {
                if (onFsnCompletedListener != null) {
                    onFsnCompletedListener.OnAdCompleted("Another ad is showing");
                }
                return;
            }
            if (IsAdReady()) {
                // Cleared as the host starts, so the same ad is never shown twice and IsAdReady
                // stays false until the next load.
                final NativeAd ad = nativeAd;
                nativeAd = null;
                // FsnActivity hosts the dialog; onCreated builds it, and onDestroy tears it down
                // if the host goes away.
                FsnActivity.start(activity, new FsnActivity.OnActivityLifecycleChange() {
                    @Override
                    public void onCreated(Activity dialogActivity) {
                        dialog = new AdDialog(dialogActivity);
                        // The override wins when positive: with showCountDownSec 5 and
                        // countDownSec 3 the dialog counts 5 seconds, and with 0 it counts 3.
                        dialog.setData(ad, showCountDownSec > 0 ? showCountDownSec : countDownSec);
                        dialog.setCloseButtonConfig(closeOnLeft, countDownToZero, closeDelayMs, showRing);
                        // The lambda parameter shadows the field, hence FsnAd.this.dialog to clear
                        // the stored dialog.
                        dialog.setOnDismissListener(dialog -> {
                            FsnAd.this.dialog = null;
                            ad.destroy();
                            // Finishes the host activity unless it is already finishing or
                            // destroyed.
                            if (!(dialogActivity.isDestroyed() || dialogActivity.isFinishing())) {
                                dialogActivity.finish();
                            }
                            // The reload uses the activity originally passed to ShowAd, not the
                            // dialog's host.
                            if (loadNewAfterClose) {
                                LoadAd(activity);
                            }
                            if (onFsnCompletedListener != null) {
                                onFsnCompletedListener.OnAdCompleted("");
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        // If the host activity is destroyed while showing, the dialog is dismissed
                        // and the field dropped.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
            } else {
                // Nothing to show: a load is started, and the caller is told at once with "No ad
                // available".
                LoadAd(activity);
                if (onFsnCompletedListener != null) {
                    onFsnCompletedListener.OnAdCompleted("No ad available");
                }
            }
        });
    }

    /**
     * if ad was preloaded
     *
     * @return true=ready to show，false=not ready
     */
    public boolean IsAdReady() {
        // 超过 60 分钟不使用
        return nativeAd != null && System.currentTimeMillis() - lastLoadTimeMs < 60 * 60 * 1000L;
    }

    /**
     * if ad is loading
     *
     * @return true=loading，false=not loading
     */
    public boolean IsAdLoading() {
        return isAdLoading;
    }

    private void executeOnNewThread(Runnable runnable) {
        // Each call starts a new unpooled thread.
        new Thread(runnable).start();
    }

    /**
     * Full-screen dialog that binds the ad's assets into the layout and runs the countdown that
     * gates the close button. setData and setCloseButtonConfig must be called before show, because
     * onCreate reads those fields.
     */
    private static class AdDialog extends Dialog {
        private NativeAd nativeAd;
        private int countDownSec;
        /**
         * Remaining countdown in ms; the close click only dismisses once this is 0 or less.
         */
        private long currentCountDownMs = 0L;

        // 关闭按钮配置
        private boolean closeOnLeft = false;
        private boolean countDownToZero = false;
        private int closeDelayMs = 0;
        private boolean showRing = false;

        private boolean dismissAdOnNextResume = false;

        /**
         * Separate handlers let both pending countdown ticks and the delayed dismiss be cleared
         * together on detach.
         */
        private final Handler countDownHandler = new Handler(Looper.getMainLooper());
        private final Handler dismissHandler = new Handler(Looper.getMainLooper());

        public AdDialog(Context context) {
            super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Drops pending ticks and dismisses so they don't run against a window that is gone.
            countDownHandler.removeCallbacksAndMessages(null);
            dismissHandler.removeCallbacksAndMessages(null);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_fsn_dialog);

            Window window = getWindow();
            if (window != null) {
                // Transparent background behind the full-screen layout.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            // Back and outside touches can't close it; only the close button or the post-click
            // auto-dismiss can.
            setCancelable(false);

            final View safeRootView = findViewById(R.id.safeRootView);
            int closeBtnSize = getContext().getResources().getDimensionPixelSize(R.dimen.fsn_close_btn_size);
            int adChoiceSize = getContext().getResources().getDimensionPixelSize(R.dimen.fsn_ad_choice_size);
            // Top padding is max(adChoiceSize, cutoutTop − closeBtnSize/2). For example, with a
            // 100 px cutout, a 48 px button and a 40 px ad-choice size it is max(40, 76) = 76 px.
            ViewCompat.setOnApplyWindowInsetsListener(safeRootView, (v, insets) -> {
                Insets cutoutInset = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                int cutoutOffset = cutoutInset.top - closeBtnSize / 2;
                v.setPadding(0, Math.max(adChoiceSize, cutoutOffset), 0, 0);
                return insets;
            });

            // 左/右上角
            if (closeOnLeft) {
                moveCloseButtonToLeft(closeBtnSize);
            }

            // Everything starts hidden except the countdown text; btnClose is shown again below
            // but has no click listener until showCloseButton, and iv_close stays hidden until
            // then.
            findViewById(R.id.btnClose).setVisibility(View.GONE);
            findViewById(R.id.iv_close).setVisibility(View.GONE);
            findViewById(R.id.tv_countdown).setVisibility(View.VISIBLE);

            // Converts seconds to ms, so 3 becomes 3000; the countdown text shows whole seconds
            // from this value.
            currentCountDownMs = countDownSec * 1000L;
            populateData();

            // 初始状态
            findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_countdown).setVisibility(View.VISIBLE);

            if (showRing) {
                CountdownRingView ring = findViewById(R.id.ring_countdown);
                // The ring runs for the full countdown length, so it empties as the last tick
                // fires.
                ring.start(currentCountDownMs);
            }

            // 启动倒计时
            doCountDown();
        }

        /**
         * The casts require btnClose to sit in a FrameLayout and the icon in a parent with margin
         * params. The icon is shifted past the button: with density 2 and a 48 px button its start
         * margin is 20 + 48 + 16 = 84 px.
         */
        private void moveCloseButtonToLeft(int closeBtnSize) {
            float density = getContext().getResources().getDisplayMetrics().density;
            int leftMarginPx = Math.round(10 * density);

            View btn = findViewById(R.id.btnClose);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btn.getLayoutParams();
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.setMarginStart(leftMarginPx);
            lp.setMarginEnd(0);
            btn.setLayoutParams(lp);

            View icon = findViewById(R.id.icon);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            mlp.setMarginStart(leftMarginPx + closeBtnSize + Math.round(8 * density));
            icon.setLayoutParams(mlp);
        }

        private void registerCloseBtnClick() {
            findViewById(R.id.btnClose).setOnClickListener(v -> {
                // Taps before the countdown ends are ignored even though the button may be
                // visible.
                if (currentCountDownMs <= 0L) {
                    dismiss();
                }
            });
        }

        /**
         * 中间倒计时
         */
        private void doCountDown() {
            final View btnClose = findViewById(R.id.btnClose);
            final View ivClose = findViewById(R.id.iv_close);
            final TextView tvCountdown = findViewById(R.id.tv_countdown);
            tvCountdown.setText(currentCountDownMs / 1000L + "");
            // Clears any pending tick before posting a new one, so only one tick is ever queued.
            countDownHandler.removeCallbacksAndMessages(null);
            countDownHandler.postDelayed(() -> {
                currentCountDownMs -= 1000L;
                // 结束条件：
                // 1) countDownToZero=false：时间<=0 结束（显示到1）
                // 2) countDownToZero=true：时间<0 结束（显示到0）
                boolean finish =
                        currentCountDownMs <= 0L && (!countDownToZero || currentCountDownMs != 0L);

                // Trace for 3 seconds: with countDownToZero false the ticks give 2000, 1000 and 0,
                // and it finishes at 0 after showing 3, 2, 1; with true it also shows 0 and
                // finishes at −1000.
                if (!finish) {
                    doCountDown();
                } else {
                    // Once finished, the text and the ring are removed before the close button is
                    // revealed.
                    tvCountdown.setVisibility(View.GONE);
                    CountdownRingView ring = findViewById(R.id.ring_countdown);
                    ring.stop();
                    // With a positive delay btnClose stays visible but inactive until the delay
                    // ends; otherwise it is hidden and shown again after a fixed 1 s.
                    if (closeDelayMs > 0) {
                        countDownHandler.postDelayed(() -> showCloseButton(btnClose, ivClose), closeDelayMs);
                    } else {
                        btnClose.setVisibility(View.GONE);
                        countDownHandler.postDelayed(() -> showCloseButton(btnClose, ivClose), 1000L);
                    }
                }
            }, 1000L);
        }

        private void showCloseButton(View btnClose, View ivClose) {
            btnClose.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.VISIBLE);
            // The click listener is attached only here, which is what finally lets the user close
            // the dialog.
            registerCloseBtnClick();
        }

        private void populateData() {
            // Without an ad the views stay empty, but the countdown and close flow still run.
            if (nativeAd == null) {
                return;
            }
            String headlineText = nativeAd.getHeadline();
            String ctaText = nativeAd.getCallToAction();
            NativeAd.Image icon = nativeAd.getIcon();

            NativeAdView nativeAdView = findViewById(R.id.native_ad_view);
            TextView cta = findViewById(R.id.cta);
            MediaView mediaView = findViewById(R.id.media_view);
            ImageView iconView = findViewById(R.id.icon);
            TextView headline = findViewById(R.id.headline);

            // Each asset view is registered with the NativeAdView before setNativeAd, as the SDK
            // requires, so it can track clicks and impressions.
            mediaView.setMediaContent(nativeAd.getMediaContent());
            nativeAdView.setMediaView(mediaView);
            headline.setText(headlineText);
            nativeAdView.setHeadlineView(headline);
            cta.setText(ctaText);
            nativeAdView.setCallToActionView(cta);
            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon.getDrawable());
                nativeAdView.setIconView(iconView);
            } else {
                // The icon is hidden when the ad has none; on the left layout its margin is still
                // reserved.
                iconView.setVisibility(View.GONE);
            }

            nativeAdView.setNativeAd(nativeAd);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // Regaining focus re-applies immersive mode; after an ad click the dialog closes 500
            // ms later if it is still showing.
            if (hasFocus) {
                setupFullScreenDialog();
                if (dismissAdOnNextResume) {
                    dismissAdOnNextResume = false;
                    dismissHandler.postDelayed(() -> {
                        if (isShowing()) {
                            dismiss();
                        }
                    }, 500);
                }
            }
        }

        private void setupFullScreenDialog() {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            // Draws edge to edge and hides the system bars; a swipe shows them only briefly.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

            // Cutout mode exists from API 28; short-edges mode lets content extend into the cutout
            // area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
            }
        }

        /**
         * Read by onCreate, so this must run before show.
         */
        public void setData(NativeAd nativeAd, int countDownSec) {
            this.nativeAd = nativeAd;
            this.countDownSec = countDownSec;
        }

        public void setCloseButtonConfig(boolean closeOnLeft, boolean countDownToZero, int closeDelayMs, boolean showRing) {
            this.closeOnLeft = closeOnLeft;
            this.countDownToZero = countDownToZero;
            this.closeDelayMs = closeDelayMs;
            this.showRing = showRing;
        }

        public void setDismissAdOnNextResume(boolean value) {
            this.dismissAdOnNextResume = value;
        }
    }
}
