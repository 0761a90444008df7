package com.dorvedor.mon.bluetooth.timeout;

import android.os.Handler;
import android.os.Looper;

/**
 * TimeoutThread is used to do a timeout instead of thread sleep.
 * TimeoutThread calls TimeoutListener if timeout is reached.
 */
public final class TimeoutThread extends Thread {

    // -------------------------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------------------------

    /**
     * Listener used to notify the class client that the timeout has been reached
     */
    private TimeoutListener listener;

    /**
     * Delay passed to postDelayed on the main looper. Zero fires as soon as that looper gets to
     * it.
     */
    private long timeoutMillis;

    private long startTime;

    /**
     * Used to cancel the thread
     */
    private volatile boolean cancelled = false;

    // -------------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param timeout         The timeout in milliseconds
     * @param timeoutListener The timeout listener
     */
    public TimeoutThread(long timeout, TimeoutListener timeoutListener) {
        this.listener      = timeoutListener;
        this.timeoutMillis = timeout;
    }

    // -------------------------------------------------------------------------------------------
    // Thread interface
    // -------------------------------------------------------------------------------------------

    @Override
    public final void run() {
        // startTime only feeds the elapsed-time strings built in the callback and in cancel().
        startTime = System.currentTimeMillis();

        Handler handler = new Handler(Looper.getMainLooper());
        // run() returns right after posting, so the thread ends at once. The timeout itself lives
        // in the main looper queue.
        handler.postDelayed(new Runnable() {

            @Override
            public final void run() {

                // cancelled is checked when the delay elapses, not when it is posted. cancel()
                // before then suppresses the callback, but the runnable stays queued until it
                // runs.
                if(!cancelled) {
                    if (listener != null) {

                        long endTime = System.currentTimeMillis();
                        new StringBuilder("TimeoutLooper onFinish after: ").append(endTime - startTime).append(" milliseconds");
                        listener.onTimeout();
                    }
                }
            }
        }, timeoutMillis);
    }

    /**
     * Cancel the thread. It won't notify the listener.
     */
    public final synchronized void cancel() {
        // Has no effect once onTimeout has already run.
        cancelled = true;
        long endTime = System.currentTimeMillis();
        new StringBuilder("TimeoutLooper cancel after: ").append(endTime - startTime).append(" milliseconds");
    }

    // -------------------------------------------------------------------------------------------
    // Interfaces
    // -------------------------------------------------------------------------------------------

    /**
     * Listener called by the TimeoutThread if the thread is not cancelled and the timeout is reached
     */
    public interface TimeoutListener {

        /**
         * Called if the thread is not cancelled and the timeout is reached
         */
        void onTimeout();
    }
}
