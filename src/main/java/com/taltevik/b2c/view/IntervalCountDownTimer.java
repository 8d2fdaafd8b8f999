/*
 * An abstract countdown that calls onTick about every countDownInterval ms and onFinish once the
 * total has elapsed, using a self-rescheduling Handler message timed against
 * SystemClock.elapsedRealtime. start fixes a stop time and posts the first message. Each message
 * reports the time left and posts the next one, capped so it lands at the stop time. cancel sets a
 * flag and drops pending messages.
 */
package com.taltevik.b2c.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class IntervalCountDownTimer {

    private final long millisInFuture;

    private final long countDownInterval;

    private long stopTimeInMillis;

    private boolean cancelled = false;

    private boolean paused = false;

    public IntervalCountDownTimer(long millisInFuture, long countDownInterval) {
        // Intervals over 1000 ms add 15 ms to the total: (10000, 2000) gives 10015, while (10000,
        // 1000) keeps 10000.
        this.millisInFuture = countDownInterval > 1000 ? millisInFuture + 15 :millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    private synchronized final IntervalCountDownTimer startTimer(long millisInFuture) {
        cancelled = false;
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            stopTimeInMillis = SystemClock.elapsedRealtime() + millisInFuture;
            handler.removeMessages(MSG);
            handler.sendMessage(handler.obtainMessage(MSG));
        }
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized void start() {
        startTimer(millisInFuture);
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    private static final int MSG = 1;

    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * constructs the timer.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            synchronized (IntervalCountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                if (paused) {
                    return;
                }
                final long millisLeft = stopTimeInMillis - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    while (delay < 0) delay += countDownInterval;
                    long untilStop = Math.max(0, stopTimeInMillis - SystemClock.elapsedRealtime());
                    // With 350 ms left and a delay of 1000, the next message comes at 350 ms,
                    // finds no time left and calls onFinish.
                    sendMessageDelayed(obtainMessage(MSG), Math.min(delay, untilStop));
                }
            }
        }
    };
}
