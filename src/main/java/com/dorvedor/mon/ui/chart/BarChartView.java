/*
 * Hosts a BarChart in an Android View that draws the chart into its clip bounds and turns taps
 * into selections. A GestureDetector maps each single tap from screen pixels to chart coordinates.
 * The tap is first tried as a hit on the average line and only then as a hit on a bar, and the
 * view is then redrawn. startAnimation rescales both the current data and the incoming data onto a
 * shared 0..107 y axis and shows the scaled current data. A BarAnimation then blends every bar
 * height, the series color and the average over 800 ms before the incoming chart replaces the
 * current one. While the animation runs, taps are ignored.
 */
package com.dorvedor.mon.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class BarChartView extends View {

	private BarChart barChart;
	
	private Handler handler;
	
	private Rect rect = new Rect();
	private Paint paint = new Paint();
	private GestureDetector gestureDetector;
	
	/**
	 * Set in onAnimationStart and cleared in onAnimationEnd; while it is true, onSingleTapUp skips
	 * selection so the chart's selection state does not change while its data is being rewritten.
	 */
	private boolean animationRunning;

	public BarChart getBarChart() {
		return barChart;
	}

	public BarChartView(Context context, BarChart barChart) {
		super(context);
		this.barChart = barChart;
		this.handler = new Handler();
		this.gestureDetector = new GestureDetector(getContext(), new GestureTap());
		this.animationRunning = false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The canvas clip bounds give the rectangle the chart is asked to fill, so the chart
		// follows whatever area is being redrawn.
		canvas.getClipBounds(rect);
		this.barChart.draw(canvas, rect.left, rect.top, rect.width(), rect.height(), paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Posts invalidate() through the Handler created in the constructor, so the redraw runs on
	 * that thread's looper even when repaint is called from animation or gesture callbacks.
	 */
	public void repaint() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}
	
	class GestureTap extends GestureDetector.SimpleOnGestureListener {
        private GestureTap() {}

        /**
         * Returning true for the down event keeps the detector receiving the rest of the gesture;
         * otherwise onSingleTapUp would never be reached.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
        	if (BarChartView.this.animationRunning) {
        		return super.onSingleTapUp(event);
        	}
        	
        	// Axis 0 and axis 1 are MotionEvent's X and Y axes for the first pointer, in view
        	// pixels.
        	float x = event.getAxisValue(0, 0);
        	float y = event.getAxisValue(1, 0);
        	
        	// Converts the pixel position to data coordinates: points[0] is the x value, whose
        	// rounded value is a bar index, and points[1] is a y value in chart units.
        	double points[] = BarChartView.this.barChart.toRealPoint(x, y);
        	
        	// selectAverageLine returns true both when it selects the line and when a second tap
        	// on the line clears every selection, so in either case the tap is not passed on to
        	// the bars.
        	if (!BarChartView.this.barChart.selectAverageLine(points[1])) {
        		BarChartView.this.barChart.selectBar(points[0], points[1]);
        	}
        	
            BarChartView.this.repaint();
            return super.onSingleTapUp(event);
        }
    }
    
    /**
     * Puts the current chart on a fixed 0..107 y scale, which is the scale
     * convertDataSetForAnimation maps both datasets onto.
     */
    private void clearXYRender() {
		// Since the old animations don't have text labels on the y axis, we remove them here.
		this.barChart.getRenderer().clearYTextLabels();

		// Reset min and max y to 0 and 107 respectively, since it changes proportionally (we don't want the animation to look odd!)
		this.barChart.getRenderer().setYAxisMin(0);
		this.barChart.getRenderer().setYAxisMax(107f);
    }
    
    /**
     * Builds a one-series copy with every real value multiplied by 107 / yMax, so bars from charts
     * with different axes share one scale. For example, with yMax 7.49 a value of 3.5 becomes 3.5
     * × 107 / 7.49 ≈ 50. The average is recomputed from the scaled values, not copied.
     */
    private static XYMultipleSeriesDataset convertDataSetForAnimation(XYMultipleSeriesDataset originalDataset, float yMax) {
    	XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
		BarSeries barSeries = new BarSeries("");

		BarSeries oldBarSeries = (BarSeries) originalDataset.getSeriesAt(0);
		float scaleFactor = 107f / yMax;
		
		double sum = 0;
		int count = 0;
		for (int j = 0; j < oldBarSeries.getItemCount(); j++) {
			double y;
			// No-data entries stay Double.MAX_VALUE and are left out of the sum and the divisor.
			// A series with no data gives NaN.
			if (oldBarSeries.getY(j) == Double.MAX_VALUE) {
				y = Double.MAX_VALUE;
			} else {
				y = oldBarSeries.getY(j) * scaleFactor;
			}
			
			barSeries.add(oldBarSeries.getX(j), y, oldBarSeries.getDate(j), oldBarSeries.getDetailValue(j));
			if (y != Double.MAX_VALUE) {
				sum += y;
				count++;
			}
		}
		barSeries.setAverage(sum/count);
		dataSet.addSeries(barSeries);
		return dataSet;
    }
    
	public void startAnimation(final BarChart newBarChart) {
        //unselect all elements
        this.barChart.unselectAll();

        // Both conversions read each chart's y maximum, so they must run before clearXYRender,
        // which replaces the current chart's y maximum with 107.
        XYMultipleSeriesDataset oldDataset = convertDataSetForAnimation(this.barChart.getDataset(), (float) this.barChart.getRenderer().getYAxisMax(0));
		XYMultipleSeriesDataset newDataset = convertDataSetForAnimation(newBarChart.getDataset(), (float) newBarChart.getRenderer().getYAxisMax(0));
		clearXYRender();
        
		// Show the scaled current data set while animating
		this.barChart.setDataset(oldDataset);
 
		// Set up new animation
		BarAnimation barAnimation = new BarAnimation((BarSeries) newDataset.getSeriesAt(0), newBarChart.getRenderer().getSeriesRendererAt(0).getColor());
		// The BarAnimation built just above takes its start values from the chart's dataset at
		// construction time, which is why the scaled old dataset is set on the chart first.
		barAnimation.setDuration(800);

		// Accelerate and decelerate the animation to create movement effect
		barAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		barAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				BarChartView.this.animationRunning = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {	
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clear the animation
				BarChartView.this.clearAnimation();

				// Use the new chart as the current barchart
				BarChartView.this.barChart = newBarChart;

				// The incoming chart keeps its own unscaled dataset and renderer, so this first
				// redraw shows the real values and axis labels in place of the 0..107 scale.
				BarChartView.this.repaint();
				BarChartView.this.animationRunning = false;
			}
		});
		// This calls View.startAnimation(Animation), the superclass overload, not this method
		// again.
		this.startAnimation(barAnimation);
	}
	
	/**
	 * Rewrites the current chart's first series in place on each frame, moving it from the values
	 * it held when constructed toward endSeries and blending the series color and average line
	 * color from start to end.
	 */
	class BarAnimation extends Animation {
		private BarSeries endSeries;
        private int startColor, endColor;
		private double[] startY;
        private double startAverage;

		/**
		 * Captures start heights, start color and start average from the chart as it is at
		 * construction; endSeries is the scaled incoming series.
		 */
		public BarAnimation(BarSeries endSeries, int endColor) {
			// Make local copy of old datasets to keep the original values as the start values
			XYMultipleSeriesDataset dataSet = BarChartView.this.barChart.getDataset();
			XYSeries startSeries = dataSet.getSeriesAt(0);

			this.endSeries = endSeries;

            this.startColor = BarChartView.this.barChart.getRenderer().getSeriesRendererAt(0).getColor();

            this.startAverage = ((BarSeries)BarChartView.this.barChart.getDataset().getSeriesAt(0)).getAverage();
            this.endColor = endColor;

            // The start heights are copied into an array because applyTransformation writes new
            // heights into the same series on every frame.
            startY = new double[startSeries.getItemCount()];
			for (int i = 0; i < startSeries.getItemCount(); i++) {
				startY[i] = startSeries.getY(i);
			}
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// Transform only the first series of data
			for (int i = 0; i < startY.length; i++) {
				// Do not transform Double.MAX_VALUE because it is not possible to calculate it
				if (startY[i] != Double.MAX_VALUE) {
					// A bar with no data at the start stays at the no-data marker and is not drawn
					// for the whole animation. A bar whose end value has no data shrinks toward 0.
					// Example: start 50, end 20, interpolatedTime 0.5 gives 50 + 0.5 × (20 − 50) =
					// 35.
					double endY = this.endSeries.getY(i) == Double.MAX_VALUE ? 0 : this.endSeries.getY(i);
					((BarSeries)BarChartView.this.barChart.getDataset().getSeriesAt(0)).setY(i, startY[i] + interpolatedTime * (endY - startY[i]));
				}
			}
			
			// Animate the color from the initial color to the new one
            BarChartView.this.barChart.getRenderer().getSeriesRendererAt(0).setColor(calculateColorAnimation(interpolatedTime));
            // The average line takes the same blended color as the bars, so both change together.
            BarChartView.this.barChart.getRenderer().setAverageLineColor(calculateColorAnimation(interpolatedTime));

            // Animate the average value
            ((BarSeries)BarChartView.this.barChart.getDataset().getSeriesAt(0)).setAverage(this.startAverage + interpolatedTime * (this.endSeries.getAverage() - this.startAverage));
            // Each frame requests a redraw so the updated heights, color and average become
            // visible.
            BarChartView.this.repaint();
		}

        /**
         * Blends each RGB channel linearly between the two colors; for example, red 200 → 100 at
         * progress 0.25 gives 200 × 0.75 + 100 × 0.25 = 175. Color.rgb yields a fully opaque
         * color, so any alpha in the inputs is dropped.
         */
        private int calculateColorAnimation(float progress)
        {
            float startPartialFactor = (1-progress);
            float endPartialFactor = progress;

            float red = Color.red(startColor) * startPartialFactor + Color.red(endColor) * endPartialFactor;
            float green = Color.green(startColor) * startPartialFactor + Color.green(endColor) * endPartialFactor;
            float blue = Color.blue(startColor) * startPartialFactor + Color.blue(endColor) * endPartialFactor;

            return Color.rgb(Math.round(red), Math.round(green), Math.round(blue));
        }
	}
}
