/*
 * Main-thread countdown. start() records a deadline on the elapsed-realtime clock and posts a step
 * that reports the time left and reschedules itself until the deadline has passed.
 */
package com.torvevan.homee.smartphone.helperclasses;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down to a time in the future, calling onTick every interval and onFinish at the end,
 * both on the main thread.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks in start and cancel remove every pending
     * post.
     */
    private final Runnable step = this::step;
    private long stopTimeInFuture;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final CountDownTimer start() {
        handler.removeCallbacks(step);
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(step);
        return this;
    }

    public final void cancel() {
        handler.removeCallbacks(step);
    }

    private void step() {
        long left = stopTimeInFuture - SystemClock.elapsedRealtime();
        if (left <= 0) {
            onFinish();
            return;
        }
        onTick(left);
        // The delay is capped at the time left, so the last tick falls on the deadline. Example:
        // 2500 ms with an interval of 1000 ticks near 2500, 1500 and 500, then finishes.
        handler.postDelayed(step, Math.min(countDownInterval, left));
    }
}
