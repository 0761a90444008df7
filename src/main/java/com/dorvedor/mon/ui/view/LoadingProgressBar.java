package com.dorvedor.mon.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.MonResources;

/**
 * State machine: idle, starting (fade in), running, and stopping (fade out). reset() returns to
 * idle. A stop that arrives while still starting is held back until the fade-in ends.
 */
public class LoadingProgressBar extends ProgressBar {

    public interface OnAnimationStopListener {
        void hasStopped();
    }

    public interface OnAnimationStartListener {
        void hasStarted();
    }

    static class TransitionListenerAdapter implements Transition.TransitionListener {
        private TransitionListenerAdapter() {}

        @Override
        public void onTransitionStart(Transition transition) {}

        @Override
        public void onTransitionEnd(Transition transition) {}

        @Override
        public void onTransitionCancel(Transition transition) {}

        @Override
        public void onTransitionPause(Transition transition) {}

        @Override
        public void onTransitionResume(Transition transition) {}
    }

    /**
     * The arc's length in percentage.
     */
    private static final int    ARC_LENGTH_PERCENT         = 50;


    /**
     * The animation duration in milliseconds in order to go of alpha to visible.
     */
    private static final int    FADE_DURATION              = 500;

    /**
     * The animation duration in milliseconds in order to one full circle.
     */
    private static final int    ROTATION_DURATION          = 740;

    /**
     * The inner progress bar (static) stroke width.
     */
    private int                 innerStrokeWidth;

    /**
     * Flag indicating if the progress bar starts to be visible.
     */
    private boolean             isStarting;

    /**
     * Flag indicating if the progress bar is visible.
     */
    private boolean             isRunning;

    /**
     * Flag indicating if the progress bar is closing.
     */
    private boolean             isStopping;

    /**
     * Null on animation stop listener.
     */
    private OnAnimationStopListener nullAnimStopListener   = new OnAnimationStopListener() {
        @Override
        public void hasStopped() {
        }
    };

    /**
     * Listener that is used when the progress bar is trying to stop but the opening animation is still playing.
     */
    private OnAnimationStopListener earlyAnimStopListener;

    /**
     * Class constructor.
     */
    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    /**
     * Class constructor.
     */
    public LoadingProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        // The superclass constructor also calls this override, so init runs twice for each
        // instance and must give the same result both times.
        super.init(attrs, defStyle);

        if (attrs != null) {

            //Load attributes
            final TypedArray a = getContext().obtainStyledAttributes(attrs, MonResources.ProgressBarStyleable.ProgressBar, defStyle, 0);
            try {
                // Index 7 of the styleable array; the default is 10 px.
                innerStrokeWidth = a.getDimensionPixelSize(7, 10);
            } finally {
                a.recycle();
            }

            // These fixed values replace whatever the attributes set: a circle that is always half
            // full, which rotates to look like a spinner.
            progressType = ProgressType.Circle;
            // 50 percent gives an arc of 50 * 3.6 = 180 degrees.
            progress = ARC_LENGTH_PERCENT;

            reset();
        }
        else {
            throw new IllegalArgumentException("Must pass AttributeSet during instantiation");
        }
    }

    @Override
    public void recycle() {
        super.recycle();

        reset();
    }

    /**
     * Reset the progressbar to the default look
     */
    private void reset() {
        isStarting = false;
        isRunning = false;
        isStopping = false;
        earlyAnimStopListener = null;

        setVisibility(INVISIBLE);
        clearAnimation();
    }

    @Override
    protected void setup() {
        super.setup();

        // setup() rebuilds the paints on every draw, so the inner stroke width must be set again
        // here each time.
        progressPaint.setStrokeWidth(innerStrokeWidth);
    }

    @Override
    protected int[] getGradientColors() {
        Resources res = getResources();
        return new int[] { res.getColor(R.color.grey_91), res.getColor(R.color.grey_26) };
    }

    private void startRotation() {
        //Set constants for animation
        final int pivotX = Animation.RELATIVE_TO_SELF;
        final float fromPivotX = 0.5f;

        final int pivotY = Animation.RELATIVE_TO_SELF;
        final float fromPivotY = 0.5f;

        //Start rotating
        Animation animation = new RotateAnimation(0f, 360, pivotX, fromPivotX, pivotY, fromPivotY);
        animation.setDuration(ROTATION_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        // The rotation spins around the view's centre, one full turn every 740 ms, with no end.
        // Only clearAnimation() in reset() stops it.
        startAnimation(animation);
    }

    /**
     * This shows the spinner at once, with no fade and no start listener. Any pending early stop
     * is left as it is.
     */
    public void forceStart() {
        isStarting = false;
        isRunning = true;
        startRotation();
        setVisibility(VISIBLE);
    }

    public void forceStop() {
        reset();
    }

    /**
     * Show the progressbar.
     * This will do an animation in order to show the progressbar coming from nothing to the rotating circle.
     * @param listener Listener for the start of the animation
     */
    public void start(final OnAnimationStartListener listener) {

        //Do nothing if the progress bar is already running
        if (isActive()) return;

        isStarting = true;

        ViewGroup parent = (ViewGroup) getParent();

        //Configure set transition
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator())
                .setDuration(FADE_DURATION)
                .addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        isStarting = false;
                        isRunning = true;

                        if (listener != null) listener.hasStarted();

                        // A stop that was asked for during the fade-in is carried out now, after
                        // the start listener has been called.
                        if (earlyAnimStopListener != null) stop(earlyAnimStopListener);
                    }
                });


        //Start the animation
        TransitionManager.beginDelayedTransition(parent, set);
        setVisibility(VISIBLE);
        startRotation();
    }

    /**
     * Hide the progressbar.
     * This will do an animation in order to hide the progressbar coming from showing to being hidden.
     * @param stopListener Listener for the stop of the animation
     */
    public void stop(final OnAnimationStopListener stopListener) {

        //Do nothing if the progress bar is already hidden
        if (isStopping || !isActive()) return;

        if (isStarting && !isRunning) {
            // A null listener is swapped for a no-op one, because a non-null value is what marks a
            // stop as pending.
            earlyAnimStopListener = stopListener == null ? nullAnimStopListener : stopListener;
            return;
        }

        isStopping = true;

        ViewGroup parent = (ViewGroup) getParent();

        //Configure set transition
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator())
                .setDuration(FADE_DURATION)
                .addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // reset() clears the flags and the rotation when the fade-out ends, not
                        // before, so the spinner keeps turning while it fades.
                        reset();

                        if (stopListener != null) stopListener.hasStopped();
                    }
                });


        //Start the animation on the parent view
        TransitionManager.beginDelayedTransition(parent, set);
        setVisibility(INVISIBLE);
    }

    /**
     * Check if the progress bar is running or in the process of starting.
     * @return True if active
     */
    public boolean isActive() {
        // A stop already in progress still counts as active, because isRunning stays true until
        // reset().
        return isStarting || isRunning;
    }
}
