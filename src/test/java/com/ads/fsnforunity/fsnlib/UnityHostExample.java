/*
 * Plays the Unity game's part, as its Java bridge would: creates FsnAd, calls Init,
 * SetCloseButtonConfig, LoadAd and ShowAd with the game's activity, and implements both
 * listeners, printing what it hears. Robolectric is the Android host; nothing is asserted.
 *
 * mvn -B -q test -Dtest=UnityHostExample -Dfsn.unit=ca-app-pub-1234/5678 -Dfsn.countdown=3
 * optional: -Dfsn.left=true -Dfsn.override=5 -Dfsn.toZero=true -Dfsn.delay=500 -Dfsn.ring=true
 */
package com.ads.fsnforunity.fsnlib;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * This counts only OnLoadingCompleted and OnAdPaid calls, so awaitCallbacks can tell how far
     * the run has got. It is volatile so that a write from another thread is seen by the waiting
     * loop.
     */
    private volatile int callbacks = 0;

    @Test
    public void run() throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FsnAd fsnAd = new FsnAd();
        // The third argument true makes closing the ad start a new load, whose completion is the
        // third callback awaited at the end.
        fsnAd.Init(System.getProperty("fsn.unit", "ca-app-pub-1234/5678"),
                Integer.getInteger("fsn.countdown", 3), true, false, true);
        // Any value of fsn.ring picks the five-argument form. Boolean.getBoolean is true only for
        // "true" in any case, so -Dfsn.ring=false passes false. An override of 0 keeps Init's
        // countdown.
        if (System.getProperty("fsn.ring") != null) {
            fsnAd.SetCloseButtonConfig(Boolean.getBoolean("fsn.left"), Integer.getInteger("fsn.override", 0),
                    Boolean.getBoolean("fsn.toZero"), Integer.getInteger("fsn.delay", 0),
                    Boolean.getBoolean("fsn.ring"));
        } else {
            fsnAd.SetCloseButtonConfig(Boolean.getBoolean("fsn.left"), Integer.getInteger("fsn.override", 0),
                    Boolean.getBoolean("fsn.toZero"), Integer.getInteger("fsn.delay", 0));
        }
        fsnAd.SetFsnListener(new OnFsnLoadListener() {
            @Override
            public void OnLoadingStarted() {
                System.out.println("OnLoadingStarted");
            }

            @Override
            public void OnLoadingCompleted(int code, String message) {
                System.out.println("OnLoadingCompleted(" + code + ", " + message + ")");
                callbacks++;
            }

            @Override
            public void OnAdPaid(String adSource, String adUnitId, long valueMicros, String currencyCode) {
                System.out.println("OnAdPaid(" + adSource + ", " + adUnitId + ", " + valueMicros + ", "
                        + currencyCode + ")");
                callbacks++;
            }
        });

        fsnAd.LoadAd(game);
        // This waits for the first load's OnLoadingCompleted, whether it succeeded or failed.
        awaitCallbacks(1);
        System.out.println("IsAdLoading=" + fsnAd.IsAdLoading() + " IsAdReady=" + fsnAd.IsAdReady());

        fsnAd.ShowAd(game, message -> System.out.println("OnAdCompleted(\"" + message + "\")"));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        // With no ready ad, ShowAd prints "No ad available" and starts a load instead of the host,
        // so the run only waits for that load's completion.
        if (started == null) {
            awaitCallbacks(2);
            return;
        }
        // Robolectric only records the intent, so the host activity is built from it here. Its
        // onCreate lets FsnAd show the dialog fetched next.
        Robolectric.buildActivity(FsnActivity.class, started).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("headline: " + ((TextView) dialog.findViewById(R.id.headline)).getText());
        System.out.println("call to action: " + ((TextView) dialog.findViewById(R.id.cta)).getText());
        // The second callback is the OnAdPaid from the impression recorded when the ad was bound
        // to its view.
        awaitCallbacks(2);

        View btnClose = dialog.findViewById(R.id.btnClose);
        TextView countdown = dialog.findViewById(R.id.tv_countdown);
        // The loop steps the looper clock one second at a time, for at most 60, and taps btnClose
        // only once iv_close shows, since an earlier tap leaves the dialog open.
        for (int second = 0; dialog.isShowing() && second < 60; second++) {
            boolean closeShows = dialog.findViewById(R.id.iv_close).getVisibility() == View.VISIBLE;
            System.out.println("t=" + second + "s countdown="
                    + (countdown.getVisibility() == View.VISIBLE ? countdown.getText() : "-")
                    + " close button " + (closeShows ? "shows" : "hidden"));
            if (closeShows) {
                System.out.println("tap close");
                btnClose.performClick();
                shadowOf(getMainLooper()).idle();
                break;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the close, the reload that Init asked for gives the third callback.
        awaitCallbacks(3);
    }

    /** Runs the game's main looper until the ad threads have answered, for at most 5 seconds. */
    private void awaitCallbacks(int count) throws InterruptedException {
        // OnLoadingCompleted and OnAdPaid are posted to the main looper, which only runs when
        // idled, so each round idles it and then sleeps 10 ms while the ad threads work.
        for (int i = 0; i < 500 && callbacks < count; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }
}
