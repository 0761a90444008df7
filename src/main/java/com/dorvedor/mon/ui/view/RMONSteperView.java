/*
 * Draws a horizontal stepper: a bar with maxSteps circles, painted grey along its full length and
 * then overdrawn in the selected colour up to xReached, with a bitmap centred on the current step.
 * Style attributes read in init set the colours, the step count, the bar thickness and the bitmap.
 * onSizeChanged computes the circle centres in stepPositions, which the setters and onDraw both
 * read. setCurrentStep moves the marker, either at once or by fading it out, filling the bar to
 * the new step and fading it back in; setStepReached moves only the filled extent.
 */
package com.dorvedor.mon.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dorvedor.mon.MonResources;

public class RMONSteperView extends View {

	/**
	 * The fade-out runs first, the fill starts after it, and the fade-in starts after both: 150 +
	 * 400 = 550 ms.
	 */
	private static final int FADE_ANIMATION_DURATION = 150;
	private static final int FILL_ANIMATION_DURATION = 400;
	private int width = 0;
	private int height = 0;
	private Paint paintSteper;
	private Paint paintBitmap;
	private int maxSteps;
	private int selectedColor;
	private int unselectedColor;
	private Bitmap bitmapSelected;
	private int strokeLine;
	private int currentStep = 0;
	/**
	 * Index of the furthest step that is filled; xReached is the pixel x at which the
	 * selected-colour clip ends.
	 */
	private int stepReached = 0;
	/**
	 * Circle centres in pixels, one per step; they stay zero until onSizeChanged first runs.
	 */
	private int[] stepPositions;
	private int xSelection;
	private int xReached;

	public RMONSteperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public RMONSteperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

    public int getStepReached() {
        return stepReached;
    }

    private void init(AttributeSet attrs, int defStyle) {
		if (attrs == null) {
			// Every setting comes from the attribute set, so construction without one is refused.
			throw new IllegalArgumentException("Must pass AttributeSet during instantiation");
		}

		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs, MonResources.Styleable.RMONSteperView, defStyle, 0);

		try {
			// Each getter falls back to the default shown when the style does not supply that
			// attribute; the bar thickness default is 6 pixels.
			selectedColor = a.getColor(1, Color.BLUE);
			unselectedColor = a.getColor(4, Color.GRAY);
			maxSteps = a.getInt(0, 4);
			strokeLine = a.getDimensionPixelSize(3, 6);
			bitmapSelected = BitmapFactory.decodeResource(getResources(), a.getResourceId(
					2, android.R.drawable.ic_menu_add));
			// onSizeChanged later divides by maxSteps - 1, so maxSteps must be at least 2.
			stepPositions = new int[maxSteps];
		} finally {
			a.recycle();
		}
		setup();
	}

	private void setup() {

		paintSteper = new Paint();
		paintSteper.setAntiAlias(true);
		paintSteper.setStyle(Paint.Style.STROKE);
		paintSteper.setColor(selectedColor);
		// FILL is the style in effect, and onDraw changes only the colour between its two passes.
		paintSteper.setStyle(Paint.Style.FILL);

		paintBitmap = new Paint();
		paintBitmap.setAntiAlias(true);
	}

    public void setStepReached(int step) {
        // Steps that are unchanged or out of range are ignored. The fill ends at the step's centre
        // plus height / 2, which is the circle's right edge, since each circle's radius is height
        // / 2.
        if(stepReached != step && step < maxSteps && step >= 0) {
            stepReached = step;
            xReached = stepPositions[stepReached] + height / 2;
            invalidate();
        }
    }

	public void setCurrentStep(final int step, final boolean animate) {
		if (step != currentStep && step < maxSteps && step >= 0) {
            // Moving forward past stepReached also extends the fill, while moving back leaves the
            // filled extent as it was.
            final boolean updateStepReached = (stepReached < step);
			final int xEnd = stepPositions[step] + height / 2;

			if (!animate) {
				currentStep = step;
                if(updateStepReached) stepReached = currentStep;
				xSelection = xEnd;
				xReached = stepPositions[stepReached] + height / 2;
				invalidate();

			} else {
				// Bar animator
				ValueAnimator barAnimator = ValueAnimator.ofInt(stepPositions[stepReached] + height / 2, xEnd);
				barAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				barAnimator.setDuration(FILL_ANIMATION_DURATION);
				barAnimator.setStartDelay(FADE_ANIMATION_DURATION);
				barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Taking the maximum keeps the fill from ever shrinking, even if
						// setStepReached moved xReached further during the animation.
						xReached = Math.max(xReached, (Integer) animation.getAnimatedValue());
						invalidate();
					}
				});

				// Image fade
				ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 0);
				alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int alpha = (Integer) animation.getAnimatedValue();
						paintBitmap.setAlpha(alpha);

						// The marker jumps to the new step only once it is fully transparent, so
						// the move itself is never visible.
						if (alpha == 0) {
							currentStep = step;
							xSelection = xEnd;
                            // The check is repeated because setStepReached may have changed
                            // stepReached while the fade was running.
                            if(updateStepReached && stepReached < currentStep) stepReached = currentStep;
						}
						invalidate();
					}
				});
				alphaAnimator.setDuration(FADE_ANIMATION_DURATION);

				// Reverse fade
				ValueAnimator alphaAnimator2 = ValueAnimator.ofInt(0, 255);
				alphaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int alpha = (Integer) animation.getAnimatedValue();
						paintBitmap.setAlpha(alpha);
						invalidate();
					}
				});
				alphaAnimator2.setDuration(FADE_ANIMATION_DURATION);
				// The fade-in always waits for both the fade-out and the fill, even when the fill
				// animator is not started.
				alphaAnimator2.setStartDelay(FADE_ANIMATION_DURATION + FILL_ANIMATION_DURATION);

            // The fill animates only when the move goes forward past stepReached.
            if(updateStepReached) barAnimator.start();
				alphaAnimator.start();
				alphaAnimator2.start();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paintSteper.setColor(unselectedColor);
		// The grey pass draws the bar from the first circle centre to the last, strokeLine thick
		// and centred vertically.
		canvas.drawRect(stepPositions[0], height / 2 - strokeLine / 2, stepPositions[stepPositions.length - 1], height
				/ 2 + strokeLine / 2, paintSteper);

		for (int i = 0; i < maxSteps; i++) {
			canvas.drawCircle(stepPositions[i], height / 2, height / 2, paintSteper);
		}

		// The clip limits the selected-colour pass to the reached part of the bar, and it also
		// applies to the bitmap drawn after it.
		canvas.clipRect(new RectF(0, 0, xReached, height));
		paintSteper.setColor(selectedColor);

		canvas.drawRect(stepPositions[0], height / 2 - strokeLine / 2, stepPositions[stepPositions.length - 1], height
				/ 2 + strokeLine / 2, paintSteper);

		for (int i = 0; i < maxSteps; i++) {
			canvas.drawCircle(stepPositions[i], height / 2, height / 2, paintSteper);
		}
		// The bitmap is drawn at its own size, centred on the current step's circle.
		RectF dest = new RectF(stepPositions[currentStep] - bitmapSelected.getWidth() / 2, (height - bitmapSelected
				.getHeight()) / 2, stepPositions[currentStep] + bitmapSelected.getWidth() / 2, (height + bitmapSelected
				.getHeight()) / 2);

		canvas.drawBitmap(bitmapSelected, null, dest, paintBitmap);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// The width left after the two end circles and the inner circles is shared among the
		// maxSteps - 1 gaps. For example, width 500, height 50 and 4 steps give (500 - 100 - 100)
		// / 3 = 100, so the centres are 25, 175, 325 and 475.
		int space = ((width - height * 2) - ((maxSteps - 2) * height)) / (maxSteps - 1);
		// In a view that is too narrow, the circles are packed edge to edge and can run past the
		// right side.
		if (space < 0) space = 0;
		stepPositions[0] = height / 2;
		for (int i = 1; i < maxSteps; i++) {
			stepPositions[i] = (height * 3 / 2) + (height * (i - 1)) + (space * i);
		}
		// These are recomputed from the new positions so that the fill and the marker stay aligned
		// after a resize.
		xSelection = stepPositions[currentStep] + height / 2;
		xReached = stepPositions[stepReached] + height / 2;
		new StringBuilder("onSizeChanged  width: ").append(w).append(" height: ").append(h).append(" oldWidth: ")
				.append(oldw).append(" oldheight: ").append(oldh);
		new StringBuilder("onSizeChanged  xSelection: ").append(xSelection).append(" space: ").append(space);
		invalidate();
	}
}
