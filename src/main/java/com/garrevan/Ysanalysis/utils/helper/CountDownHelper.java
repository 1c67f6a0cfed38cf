/*
 * A 60-second countdown with one-second ticks sent to a listener; start always restarts from 60,
 * and release cancels the running timer.
 */
package com.garrevan.Ysanalysis.utils.helper;

import android.os.CountDownTimer;

/**
 * 验证码重发倒计时（60秒），回调在主线程
 */
public class CountDownHelper {

    private static final int COUNTDOWN_SECONDS = 60;

    public interface OnCountDownListener {
        void onTick(long secondsRemaining);

        void onFinish();
    }

    private final OnCountDownListener listener;
    private CountDownTimer timer;

    public CountDownHelper(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Any earlier timer is cancelled first, so two timers never tick into the same listener.
        release();
        timer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up, e.g. 59,400 ms gives 60 and 58,999 ms gives 59, so
                // the first tick shows 60 rather than 59.
                listener.onTick((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        timer.start();
    }

    /**
     * 取消倒计时（页面销毁时调用）
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
