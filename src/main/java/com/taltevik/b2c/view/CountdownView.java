package com.taltevik.b2c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时控件：以"时:分:秒"显示剩余时间，每秒更新，结束时显示00:00:00并通知监听器。
 * Hours are not wrapped at 24, so three days left show as 72:00:00. The ticks come from an
 * IntervalCountDownTimer, so start must run on a looper thread.
 */
public class CountdownView extends TextView {

    private IntervalCountDownTimer timer;
    private CountdownEndListener countdownEndListener;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showZero();
    }

    /**
     * Counts down from ms, replacing any countdown still running. When it reaches zero the
     * listener set at that moment is called.
     */
    public void start(long ms) {
        stop();
        showTime(ms);
        timer = new IntervalCountDownTimer(ms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                showZero();
                if (countdownEndListener != null) {
                    countdownEndListener.onCountdownEnd(CountdownView.this);
                }
            }
        };
        timer.start();
    }

    /**
     * Stops ticking; the time shown stays.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Holds the countdown where it is; start it again with the time left to go on.
     */
    public void pause() {
        stop();
    }

    /**
     * Ends the countdown at once and shows zero, without calling the listener.
     */
    public void finish() {
        stop();
        showZero();
    }

    /**
     * Back to the idle state: no countdown running and zero shown.
     */
    public void reset() {
        finish();
    }

    public void showZero() {
        showTime(0);
    }

    /**
     * Rounds up to whole seconds, so 00:00:00 shows only when the time is really up.
     */
    private void showTime(long ms) {
        long seconds = (Math.max(ms, 0) + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    /**
     * null removes the listener, so an ending countdown then tells nobody.
     */
    public void setOnCountdownEndListener(CountdownEndListener listener) {
        this.countdownEndListener = listener;
    }

    public interface CountdownEndListener {
        void onCountdownEnd(CountdownView cv);
    }
}
