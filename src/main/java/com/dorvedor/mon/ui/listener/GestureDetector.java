/*
 * A second pointer going down starts a 1500 ms timer. If at least two fingers stay down until it
 * ends, the listener gets onGestureDetected. Any pointer lifting while others remain marks the
 * touch as multi-finger, so the final ACTION_UP reports onSingleTap only for touches that never
 * had a second pointer.
 */
package com.dorvedor.mon.ui.listener;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

/**
 * Class handler to detect multi touch
 */
public class GestureDetector implements View.OnTouchListener {

    /**
     * The same value serves as the countdown's total length and its tick interval, in
     * milliseconds. onTick is left empty.
     */
    protected static final int TIMEOUT = 1500;

    private OnGestureDetectorListener listener;

    /**
     * This is non-null only while a countdown is pending. startTimeout ignores calls while one
     * exists, and onFinish or cancelTimeout clear it.
     */
    private CountDownTimer countDownTimeout;

    /**
     * Set when any extra pointer lifts and cleared on the final ACTION_UP.
     */
    private boolean gestureDetected = false;

    public interface OnGestureDetectorListener {
        void onGestureDetected();
        void onSingleTap();
    }

    public GestureDetector(OnGestureDetectorListener listener) {
        this.listener = listener;
    }

    private void startTimeout() {
        if (countDownTimeout != null) {
            return;
        }
        countDownTimeout = new CountDownTimer(TIMEOUT, TIMEOUT) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onGestureDetected();
                }
                countDownTimeout = null;
            }
        };
        countDownTimeout.start();
    }

    private void cancelTimeout() {
        if (countDownTimeout == null) {
            return;
        }
        countDownTimeout.cancel();
        countDownTimeout = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                new StringBuilder("ACTION_POINTER_DOWN ").append(motionEvent.getPointerCount());
                if (motionEvent.getPointerCount() >= 2) {
                    // two or more fingers -> start the gesture timeout
                    startTimeout();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                new StringBuilder("ACTION_POINTER_UP ").append(motionEvent.getPointerCount());
                // The pointer count still includes the finger being lifted. A count of 2 means
                // only one finger will remain, so the timer is cancelled, while lifting one of
                // three fingers leaves it running.
                if (motionEvent.getPointerCount() <= 2) {
                    cancelTimeout();
                }
                gestureDetected = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!gestureDetected) {
                    listener.onSingleTap();
                }
                gestureDetected = false;
                break;
        }
        // Returning true for every event keeps the view receiving the rest of the touch sequence,
        // including the pointer and up events handled above.
        return true;
    }
}
