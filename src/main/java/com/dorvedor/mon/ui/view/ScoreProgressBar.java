/*
 * A score progress bar that takes its gradient from three colour resources and can animate a
 * progress change starting from zero. It writes fields of its superclass, namely progress, cap
 * visibility and colours, and invalidates to redraw. An animated setProgress cancels any running
 * animation, resets to zero, then after 300 ms raises progress linearly to the target over 600 ms.
 * showInactiveProgress cancels any animation and shows an empty bar with the inactive background
 * colour.
 */
package com.dorvedor.mon.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.dorvedor.airmini.china.R;

/**
 * Progress bar for the score, with a gradient and an animated progress change.
 */
public class ScoreProgressBar extends ProgressBar {

    private ValueAnimator progressAnimator;

    private static final int ANIMATION_DELAY = 300;
    private static final int ANIMATION_DURATION = 600;

    public ScoreProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScoreProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void setup() {
        super.setup();
        Resources resources = getResources();
        // startColor is the same colour as the first entry of the gradient.
        startColor = resources.getColor(R.color.progress_start);

        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(primaryProgressColor);
    }

    @Override
    protected int[] getGradientColors() {
        Resources resources = getResources();
        return new int[] { resources.getColor(R.color.progress_start), resources.getColor(R.color.progress_center),
                resources.getColor(R.color.progress_end) };
    }

    /**
     * Sets the progress with animation.
     *
     * @param progress
     *            The current progress
     */
    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    /**
     * Sets the progress with or without animation.
     *
     * @param progress
     *            The current progress
     * @param animate
     *            Whether the progress change should be animated.
     */
    public void setProgress(final int progress, boolean animate) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        isPrimaryCapVisible = true;
        isSecondaryCapVisible = true;

        if (animate) {
            // The non-animated call shows an empty bar during the 300 ms start delay.
            setProgress(0, false);

            progressAnimator = ValueAnimator.ofFloat(0, 1);
            progressAnimator.setDuration(ANIMATION_DURATION);
            progressAnimator.setStartDelay(ANIMATION_DELAY);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // For example, a target of 80 at value 0.5 gives 40. The cast truncates, so
                    // 0.99 gives 79, and the final frame at value 1 gives exactly 80.
                    ScoreProgressBar.this.progress = (int) (value * progress);
                    invalidate();
                }
            });

            if (!progressAnimator.isStarted()) {
                progressAnimator.start();
            }

        } else {
            this.progress = progress;
            invalidate();
        }
    }

    public void showInactiveProgress() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        isSecondaryCapVisible = false;
        isPrimaryCapVisible = false;
        progress = 0;
        // Nothing in setProgress resets the background colour, so the inactive colour stays after
        // a later setProgress.
        backgroundColor = backgroundColorInactive;
        invalidate();
    }
}
