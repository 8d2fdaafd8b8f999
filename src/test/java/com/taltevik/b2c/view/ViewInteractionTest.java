/*
 * Drives three custom views through Robolectric's main looper and hand-built touch events, then
 * checks what their listeners receive. Each test builds its view on the test application and wires
 * a listener that records into a local list or array. Where the touch position matters, the test
 * measures and lays the view out before dispatching. The helpers touchStarBar, pull and event
 * build and send the MotionEvents, each stamped with the current uptime as both its down time and
 * its event time.
 */
package com.taltevik.b2c.view;

import com.taltevik.b2c.testing.AppTest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(application = Application.class)
public class ViewInteractionTest extends AppTest {

    @Test
    public void countdownViewEndsAtZeroAndCallsItsListenerOnce() {
        CountdownView countdown = new CountdownView(RuntimeEnvironment.getApplication());
        // A final list rather than a counter, so the anonymous listener can record every call and
        // the test can check both how many there were and which view was passed.
        final List<CountdownView> ended = new ArrayList<>();
        countdown.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
            @Override
            public void onCountdownEnd(CountdownView cv) {
                ended.add(cv);
            }
        });
        // From 3000 ms, idling 2000 ms on the main looper leaves one second, shown as 00:00:01,
        // and the listener must not have fired yet.
        countdown.start(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:00:01", countdown.getText().toString());
        assertTrue(ended.isEmpty());

        // Another 2000 ms runs 1000 ms past the end; the text must stop at 00:00:00 and the
        // listener must have fired exactly once despite the extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:00:00", countdown.getText().toString());
        assertEquals(1, ended.size());
        assertEquals(countdown, ended.get(0));
    }

    /**
     * The same touch is read two ways: rounded up to a whole star with integer mode on, and as a
     * fraction with it off.
     */
    @Test
    public void starBarTouchInsideTheThirdStarGivesThreeInIntegerMode() {
        // At density 1 a star is 18px wide with 6px gaps: x 53 is 0.28 into the third star.
        assertEquals(3.0F, touchStarBar(true, 53), 0.001F);
        // Without integer mode the value is two full stars plus the fraction: 53 − 2 × (18 + 6) =
        // 5px, and 5 / 18 ≈ 0.28, so 2.28 within 0.01.
        assertEquals(2.28F, touchStarBar(false, 53), 0.01F);
    }

    /**
     * Builds a bar, lays it out at its own measured size, dispatches a single ACTION_DOWN at (x,
     * 9) and returns the last value the listener saw, or -1 if it never fired.
     */
    private static float touchStarBar(boolean integerMark, float x) {
        StarBar bar = new StarBar(RuntimeEnvironment.getApplication());
        bar.setIntegerMark(integerMark);
        // A one-element array lets the anonymous listener write the value back; -1 means no change
        // was reported.
        final float[] mark = {-1};
        bar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
            @Override
            public void onStarChange(float value) {
                mark[0] = value;
            }
        });
        // UNSPECIFIED in both directions lets the bar take its natural size before it is laid out
        // at that size and touched.
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        // Only a down event is sent, so the test expects the bar to report a value on touch down
        // alone.
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, 9));
        return mark[0];
    }

    @Test
    public void superSwipeRefreshLayoutRefreshesOnlyAfterAPullPastTheThreshold() {
        SuperSwipeRefreshLayout layout = new SuperSwipeRefreshLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(RuntimeEnvironment.getApplication()));
        // Records only the refresh and enable calls, in order; pull distances are ignored, so the
        // list holds just the threshold crossing and the refresh.
        final List<String> calls = new ArrayList<>();
        layout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                calls.add("enable " + enable);
            }
        });
        // An exact 480×800 size and a matching layout give the pulls below a laid-out layout to
        // act on.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        // Half the finger's way: 60px of finger gives about 20px, under the 64dp threshold.
        pull(layout, 100, 160);
        // The short pull must end with neither an enable report nor a refresh.
        assertTrue(calls.isEmpty());

        // The 300px pull from 100 to 400 goes well past the threshold: the first entry must be the
        // enable report, and a refresh must follow somewhere in the list.
        pull(layout, 100, 400);
        assertEquals("enable true", calls.get(0));
        assertTrue(calls.contains("refresh"));
    }

    /**
     * Sends one gesture at x 200: down at fromY, a move to the midpoint, a move to toY, and up
     * there, so the layout sees an intermediate step before the final position.
     */
    private static void pull(View layout, float fromY, float toY) {
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, fromY));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, toY));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 200, toY));
    }

    /**
     * Down time and event time are the same instant; the last argument is the meta state, 0 for no
     * modifier keys.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
