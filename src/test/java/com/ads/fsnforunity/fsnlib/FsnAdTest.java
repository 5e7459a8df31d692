/*
 * Tests FsnAd under Robolectric against the ad classes from the stubs folder. Each test starts
 * with a fresh game activity and an FsnAd set to a valid unit and a 3-second countdown. Load and
 * revenue callbacks are recorded as strings in events, and ShowAd results in completions. The
 * loader and revenue threads post their callbacks to the main looper, so the helpers idle that
 * looper while polling. Robolectric records started activities but does not launch them, so
 * loadAndShow builds FsnActivity from the intent ShowAd started, and timed behaviour is driven
 * with idleFor on the looper clock.
 */
package com.ads.fsnforunity.fsnlib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FsnAdTest {
    /**
     * This matches the stub loader's ca-app-pub-digits/digits pattern, so loads succeed, and the
     * ad's headline and call to action become "Ad for " and "Open " followed by this id.
     */
    private static final String UNIT = "ca-app-pub-1/2";
    /**
     * A successful OnLoadingCompleted gets code 0 and a null message, which the listener below
     * concatenates into exactly this string.
     */
    private static final String LOADED = "completed 0 null";

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> completions = new CopyOnWriteArrayList<>();
    private Activity game;
    private FsnAd fsnAd;
    private ActivityController<FsnActivity> host;
    private Dialog dialog;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        fsnAd = new FsnAd();
        // The third argument false means closing the ad starts no new load
        // (closeWithoutReloadStartsNoLoad); the test that wants a reload calls Init again with
        // true.
        fsnAd.Init(UNIT, 3, false, false, true);
        fsnAd.SetFsnListener(new OnFsnLoadListener() {
            @Override
            public void OnLoadingStarted() {
                events.add("started");
            }

            @Override
            public void OnLoadingCompleted(int code, String message) {
                events.add("completed " + code + " " + message);
            }

            @Override
            public void OnAdPaid(String adSource, String adUnitId, long valueMicros, String currencyCode) {
                events.add("paid " + adSource + " " + adUnitId + " " + valueMicros + " " + currencyCode);
            }
        });
    }

    /** Runs the main looper until the loader and revenue threads have posted their events. */
    private void awaitEvents(int count) throws InterruptedException {
        // This makes up to 500 rounds of a 10 ms real sleep and stops early once count events have
        // arrived. It returns without failing if they never arrive, so the test's own assertions
        // report the gap. The last idle runs anything posted during the final sleep.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    private void load() throws InterruptedException {
        fsnAd.LoadAd(game);
        // Each load adds two events: "started", then one "completed".
        awaitEvents(events.size() + 2);
    }

    /** Loads, calls ShowAd and launches the FsnActivity that it started, as Android would. */
    private void loadAndShow() throws InterruptedException {
        load();
        // ShowAd only starts FsnActivity. getNextStartedActivity pops that recorded intent, and
        // setup runs onCreate, which hands the activity to FsnAd's lifecycle listener so that the
        // dialog can be shown.
        fsnAd.ShowAd(game, completions::add);
        shadowOf(getMainLooper()).idle();
        host = Robolectric.buildActivity(FsnActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        dialog = ShadowDialog.getLatestDialog();
    }

    private void advance(long ms) {
        // This advances the paused looper's clock by ms and runs every delayed message that falls
        // due in that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    private String countdown() {
        return ((TextView) view(R.id.tv_countdown)).getText().toString();
    }

    private void tapClose() {
        view(R.id.btnClose).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loadReportsStartThenSuccessAndMakesTheAdReady() throws InterruptedException {
        load();

        assertEquals(List.of("started", LOADED), events);
        assertTrue(fsnAd.IsAdReady());
        assertFalse(fsnAd.IsAdLoading());
    }

    @Test
    public void showCountsDownThenCloseFinishesTheHostAndReloads() throws InterruptedException {
        fsnAd.Init(UNIT, 3, true, false, true);
        loadAndShow();

        assertTrue(dialog.isShowing());
        assertEquals("Ad for " + UNIT, ((TextView) view(R.id.headline)).getText().toString());
        assertEquals("Open " + UNIT, ((TextView) view(R.id.cta)).getText().toString());
        // Showing consumes the ad, so it stops being ready as soon as the dialog is up.
        assertFalse(fsnAd.IsAdReady());
        assertEquals("3", countdown());
        // A tap during the countdown leaves the dialog open.
        tapClose();
        assertTrue(dialog.isShowing());

        // The count drops one per second: 3 becomes 1 after 2000 ms. At 3000 ms the text and
        // btnClose hide, and iv_close appears one second later.
        advance(2000);
        assertEquals("1", countdown());
        advance(1000);
        assertEquals(View.GONE, view(R.id.tv_countdown).getVisibility());
        assertEquals(View.GONE, view(R.id.btnClose).getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, view(R.id.iv_close).getVisibility());
        tapClose();

        assertFalse(dialog.isShowing());
        assertTrue(host.get().isFinishing());
        assertEquals(List.of(""), completions);
        // Five events are expected: started, LOADED and the impression's paid event, then started
        // and LOADED from the reload that Init's true asked for. The paid event is filtered out
        // before comparing.
        awaitEvents(5);
        assertEquals(List.of("started", LOADED, "started", LOADED),
                events.stream().filter(e -> !e.startsWith("paid")).toList());
    }

    @Test
    public void fourArgumentConfigMovesCloseLeftOverridesCountdownAndRingFollowsCountToZero()
            throws InterruptedException {
        // These arguments are close on the left, an override of 2, count to zero, and no delay.
        // The override replaces Init's 3, and this four-argument form shows the ring when counting
        // to zero.
        fsnAd.SetCloseButtonConfig(true, 2, true, 0);
        loadAndShow();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view(R.id.btnClose).getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.START, lp.gravity);
        assertEquals("2", countdown());
        assertEquals(View.VISIBLE, view(R.id.ring_countdown).getVisibility());
    }

    @Test
    public void fiveArgumentConfigShowsTheRingWhenAskedAndKeepsTheInitCountdown()
            throws InterruptedException {
        // An override of 0 keeps Init's countdown of 3. The last argument asks for the ring, which
        // hides once the 3 seconds run out.
        fsnAd.SetCloseButtonConfig(false, 0, false, 0, true);
        loadAndShow();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view(R.id.btnClose).getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.END, lp.gravity);
        assertEquals("3", countdown());
        assertEquals(View.VISIBLE, view(R.id.ring_countdown).getVisibility());
        advance(3000);
        assertEquals(View.GONE, view(R.id.ring_countdown).getVisibility());
    }

    @Test
    public void impressionReportsRevenueWithSourceAndUnit() throws InterruptedException {
        loadAndShow();
        // The third event is the revenue of the impression recorded when the ad is bound to its
        // view.
        awaitEvents(3);

        // FsnAd passes on the stub's source name, 1500 micros and USD, with the unit id it loaded.
        assertEquals("paid Stand-in ad source " + UNIT + " 1500 USD", events.get(2));
    }

    @Test
    public void clickOnTheAdDismisses500MsAfterFocusReturns() throws InterruptedException {
        loadAndShow();

        // Clicking a registered asset view makes the ad report a click through its AdListener.
        // Focus returning is simulated here, and the dialog dismisses exactly 500 ms later: still
        // showing at 499 ms, gone at 500 ms.
        view(R.id.cta).performClick();
        dialog.onWindowFocusChanged(true);
        advance(499);
        assertTrue(dialog.isShowing());
        advance(1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void destroyingTheHostDismissesTheDialog() throws InterruptedException {
        loadAndShow();

        // Destroying the host dismisses the dialog and reports "" to the game, as a normal close
        // would.
        host.destroy();
        shadowOf(getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(List.of(""), completions);
    }

    @Test
    public void secondLoadWhileLoadingOrReadyDoesNothing() throws InterruptedException {
        // The second call comes while the first load is running, and the third once an ad is
        // ready. Both are ignored, so only one "started" is recorded.
        fsnAd.LoadAd(game);
        fsnAd.LoadAd(game);
        awaitEvents(2);
        fsnAd.LoadAd(game);
        shadowOf(getMainLooper()).idle();

        assertEquals(List.of("started", LOADED), events);
    }

    @Test
    public void adOlderThanAnHourIsNotReadyAndANewLoadReplacesIt() throws InterruptedException {
        load();
        // Sixty minutes on the looper clock make the loaded ad stale. The new load is not blocked
        // by that stale ad, and the headline shows the new unit, so the old ad was replaced.
        advance(Duration.ofMinutes(60).toMillis());
        assertFalse(fsnAd.IsAdReady());

        fsnAd.Init("ca-app-pub-1/3", 3, false, false, true);
        loadAndShow();

        assertEquals("Ad for ca-app-pub-1/3", ((TextView) view(R.id.headline)).getText().toString());
    }

    @Test
    public void failedLoadReportsCodeAndMessage() throws InterruptedException {
        // An empty id fails the stub loader's pattern check, which answers code 1 with the id in
        // quotes.
        fsnAd.Init("", 3, false, false, true);
        load();

        assertEquals(List.of("started", "completed 1 Invalid ad unit id: \"\""), events);
        assertFalse(fsnAd.IsAdReady());
        assertFalse(fsnAd.IsAdLoading());
    }

    @Test
    public void showWithNothingReadyStartsALoadAndSaysNoAdAvailable() throws InterruptedException {
        // With nothing ready, ShowAd answers at once, starts a load (two events) and launches no
        // host.
        fsnAd.ShowAd(game, completions::add);
        awaitEvents(2);

        assertEquals(List.of("No ad available"), completions);
        assertEquals(List.of("started", LOADED), events);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void secondShowWhileShowingSaysAnotherAdIsShowing() throws InterruptedException {
        loadAndShow();
        // A load while an ad is showing still succeeds. The second ShowAd is refused and leaves
        // that new ad ready.
        load();

        fsnAd.ShowAd(game, completions::add);
        shadowOf(getMainLooper()).idle();

        assertEquals(List.of("Another ad is showing"), completions);
        assertTrue(fsnAd.IsAdReady());
    }

    @Test
    public void secondQuickShowStartsNoSecondHost() throws InterruptedException {
        load();

        // The first call takes the ready ad and starts the host. The second finds no ad, so it
        // reports "No ad available" and starts a load, which is why two more events are awaited.
        fsnAd.ShowAd(game, completions::add);
        fsnAd.ShowAd(game, completions::add);
        awaitEvents(events.size() + 2);

        assertNotNull(shadowOf(game).getNextStartedActivity());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of("No ad available"), completions);
    }

    @Test
    public void countToZeroShowsZeroForASecondBeforeTheButton() throws InterruptedException {
        // These arguments are close on the right, no override, count to zero, no delay and no
        // ring. The text reaches "0" at 3000 ms and stays for one more second.
        fsnAd.SetCloseButtonConfig(false, 0, true, 0, false);
        loadAndShow();

        advance(3000);
        assertEquals("0", countdown());
        assertEquals(View.VISIBLE, view(R.id.tv_countdown).getVisibility());
        advance(1000);
        assertEquals(View.GONE, view(R.id.tv_countdown).getVisibility());
    }

    @Test
    public void positiveDelayKeepsTheButtonInactiveUntilItEnds() throws InterruptedException {
        // With a 300 ms delay the button is already visible at 3000 ms, but taps are ignored until
        // the delay has passed.
        fsnAd.SetCloseButtonConfig(false, 0, false, 300, false);
        loadAndShow();

        advance(3000);
        assertEquals(View.VISIBLE, view(R.id.btnClose).getVisibility());
        tapClose();
        assertTrue(dialog.isShowing());
        advance(300);
        tapClose();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeWithoutReloadStartsNoLoad() throws InterruptedException {
        loadAndShow();

        // After 3 seconds of count and 1 more second, the close button can close the dialog.
        // Init's false reload flag means no second "started" follows.
        advance(4000);
        tapClose();

        assertEquals(List.of(""), completions);
        assertEquals(1, events.stream().filter("started"::equals).count());
    }
}
