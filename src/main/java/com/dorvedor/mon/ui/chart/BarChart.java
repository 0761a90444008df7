package com.dorvedor.mon.ui.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.json.DateUtils;

import java.util.List;

import org.achartengine.model.Point;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws one rounded bar per point pair. It also tracks either one selected bar or the selected
 * average line, and paints a popup bitmap for that selection. A Y of Double.MAX_VALUE marks a bar
 * with no data: it is not painted but can still be selected.
 */
public class BarChart extends XYChart {

    enum Position {
        LEFT, CENTER, RIGHT
    }

    private int  barCount;
    /**
     * -1 means no bar is selected. Otherwise this is the bar's rounded data X, which is also used
     * as its series index, so bar X values must be 0..n-1.
     */
    private int  barSelected         = -1;

    private boolean averageLineSelected = false;

    /**
     * Screen anchor of the selected bar's top centre. drawBar writes it and drawBarValue reads it,
     * so it only reflects the latest bar drawing pass.
     */
    private Point barSelectedPosition = new Point(0,0);

    public BarChart(XYMultipleSeriesDataset dataset, BarChartRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    public void drawSeries(Canvas canvas, Paint paint, List<Float> points, XYSeriesRenderer seriesRenderer, float yAxisValue, int seriesIndex, int selectedPoint) {
        int seriesNr = dataset.getSeriesCount();
        int length = points.size();
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.FILL);

        // points holds flat screen x,y pairs, so 14 bars give 28 entries and barCount 14.
        barCount = length / 2;
        float halfDiffX = getHalfDiffX(points, length, seriesNr);
        for (int i = 0; i < length; i += 2) {
            float xValue = points.get(i);
            drawBar(canvas, xValue, yAxisValue, xValue, points.get(i + 1), halfDiffX, seriesNr, seriesIndex, paint);
        }
        // setColor also resets alpha, which undoes the per-bar dimming applied in drawBar.
        paint.setColor(seriesRenderer.getColor());
    }

    /**
     * The graphical representation of a bar.
     * 
     * @param canvas the canvas to paint to
     * @param xMin the bar minimum X value
     * @param yMin the bar minimum Y value
     * @param xMax the bar maximum X value
     * @param yMax the bar maximum Y value
     * @param halfDiffX half of the average difference between two X values
     * @param seriesNr the total number of series
     * @param seriesIndex the current series index
     * @param paint the paint object
     */
    protected void drawBar(Canvas canvas, float xMin, float yMin, float xMax, float yMax, float halfDiffX, int seriesNr, int seriesIndex, Paint paint) {
    	// Splits the slot between series. With one series at index 0, xMin = x - halfDiffX and
    	// xMax = x + halfDiffX, so x = 100 and halfDiffX = 8 give 92..108.
    	xMin = xMin - seriesNr * halfDiffX + seriesIndex * 2 * halfDiffX;
        xMax = xMin + 2 * halfDiffX;
        drawBar(canvas, xMin, yMin, xMax, yMax, seriesIndex, paint);
    }
    
    /**
     * The graphical representation of a bar.
     * 
     * @param canvas the canvas to paint to
     * @param xMin the bar minimum X value
     * @param yMin the bar minimum Y value
     * @param xMax the bar maximum X value
     * @param yMax the bar maximum Y value
     * @param seriesIndex the current series index
     * @param paint the paint object
     */
    protected void drawBar(Canvas canvas, float xMin, float yMin, float xMax, float yMax, int seriesIndex, Paint paint) {     
    	float value = 0;

        // Normalises so that xMin <= xMax and yMin >= yMax. Screen Y grows downward, so yMin ends
        // up as the bar bottom.
        if (xMin > xMax) {
            value = xMax;
            xMax = xMin;
            xMin = value;
        }
        if (!(yMin > yMax)) {
            value = yMin;
            yMin = yMax;
            yMax = value;
        }

        // Forces a height of at least 1 px, so zero values still show a sliver.
        if ((yMin - yMax) < 1) {
        	yMin = yMax + 1;        	
        }

    	// Maps the left edge back to data X and rounds it. This finds the right index only while
    	// half a bar is narrower than half an X unit.
    	int selection = (int) Math.round(toRealPoint(xMin, yMax)[0]);
    	
        if (barSelected != -1) {
            // While a bar is selected, the other bars are dimmed to alpha 132 of 255.
            paint.setAlpha(barSelected == selection ? 255 : 100+32);
            if (barSelected == selection){
               barSelectedPosition.setX((xMin+xMax)/2);
                // A no-data bar has no top, so its popup is anchored above the 1 px bottom by the
                // no-data margin.
                if (dataset.getSeriesAt(0).getY(barSelected) == Double.MAX_VALUE ) {
                    barSelectedPosition.setY(yMin - (int) RMONApplication.getInstance().getResources().getDimension(R.dimen.quick_view_no_data_top_margin));
                } else {
                    barSelectedPosition.setY(yMax);
                }
            }
        } else {
            paint.setAlpha(255);
        }
        
        //draw the bar only if it's not a null value
        if (dataset.getSeriesAt(0).getY(selection) != Double.MAX_VALUE) {
            canvas.drawRoundRect(new RectF(Math.round(xMin), Math.round(yMax), Math.round(xMax), Math.round(yMin)), 5, 5, paint);
        }
    }

	@Override
	protected boolean isRenderNullValues() {
		return true;
	}

	@Override
	public int getLegendShapeWidth(int seriesIndex) {
		return 0;
	}

	@Override
	public void drawLegendShape(Canvas canvas, org.achartengine.renderer.SimpleSeriesRenderer renderer, float x, float y, int seriesIndex, Paint paint) {
	}

	@Override
	protected void drawBarValue(Canvas canvas, float height, Paint paint) {
		// If both flags are set, the average popup wins.
		if (barSelected != -1 || averageLineSelected) {
            Position position;

            Bitmap bitmap;
            float top;
            float left;
            if (averageLineSelected) {
                String title = RMONApplication.getInstance().getString(R.string.sleep_trend_average);
                String description = ((BarSeries)this.dataset.getSeriesAt(0)).getAverageDescription();
                bitmap = createQuickViewBitmap(Position.CENTER, title, description);
                int quickViewAverageTopMargin = (int) RMONApplication.getInstance().getResources().getDimension(R.dimen.quick_view_average_top_margin);
                // Only the screen Y of the average is used. The popup's bottom sits on the line,
                // shifted down by the margin.
                top = ((float)toScreenPoint(new double[] {0, (float) ((BarSeries)this.dataset.getSeriesAt(0)).getAverage()})[1]) - bitmap.getHeight() + quickViewAverageTopMargin;
                // Centres the popup on half of the value passed as height.
                left = (height/2) - (bitmap.getWidth()/2);
            } else {
                // Keeps the popup inside the chart near the edges. With barCount 14, bars 0..2 get
                // LEFT, 11..13 get RIGHT and 3..10 get CENTER.
                if (barSelected < barCount/4) {
                    position = Position.LEFT;
                } else if (barSelected > (barCount*3)/4) {
                    position = Position.RIGHT;
                } else {
                    position = Position.CENTER;
                }

                BarSeries series = (BarSeries) dataset.getSeriesAt(0);

                bitmap = createQuickViewBitmap(position, DateUtils.formatDate(series.getDate(barSelected).getTime()), series.getDetailValue(barSelected));
                int quickViewTopMargin = (int) RMONApplication.getInstance().getResources().getDimension(R.dimen.quick_view_pointer_top_margin);
                float quickViewSideMargin  = RMONApplication.getInstance().getResources().getDimension(R.dimen.quick_view_pointer_side_margin);
                switch (position) {
                    case LEFT:
                        // LEFT and RIGHT popups extend away from the nearer edge, overlapping the
                        // bar by the side margin.
                        left = barSelectedPosition.getX() - quickViewSideMargin;
                        break;
                    case CENTER:
                        left = barSelectedPosition.getX() - bitmap.getWidth()/2;
                        break;
                    case RIGHT:
                        left = barSelectedPosition.getX() - bitmap.getWidth() + quickViewSideMargin;
                        break;
                    default:
                        left = barSelectedPosition.getX() - bitmap.getWidth()/2;
                }
                top = barSelectedPosition.getY() - bitmap.getHeight() + quickViewTopMargin;
            }
            // Draws at full opacity whatever alpha the paint was left with.
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, left, top, paint);
		}
	}

	/**
	 * Generates an image used to display the quick view popups (the details balloons that appear when the user select a bar)
	 * @param position A position relative to the bar that was selected
	 * @param title The title of the popup
	 * @param description The description of the bar
	 * @return A generated android bitmap
	 */
	private Bitmap createQuickViewBitmap(Position position, String title, String description) {
		// A new view and a new bitmap are built on every call, so each redraw with a selection
		// allocates.
		LayoutInflater inflater = LayoutInflater.from(RMONApplication.getInstance());
        View view = inflater.inflate(R.layout.item_quick_view_chart, null);
        
        View quickViewBackground = view.findViewById(R.id.quick_view_background);
        switch(position) {
            case LEFT:
                quickViewBackground.setBackgroundResource(R.drawable.quick_action_background_left);
                break;
            case CENTER:
                quickViewBackground.setBackgroundResource(R.drawable.quick_action_background_center);
                break;
            case RIGHT:
                quickViewBackground.setBackgroundResource(R.drawable.quick_action_background_right);
                break;
        }
        ((TextView) view.findViewById(R.id.quick_view_title)).setText(title);
    	((TextView) view.findViewById(R.id.quick_view_description)).setText(description);

    	// UNSPECIFIED lets the view take its content size. Measuring and laying out must come
    	// before draw, because a 0-sized bitmap cannot be created.
    	view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    	Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bitmap);
    	view.draw(canvas);
        
        return bitmap;
	}
	
	/**
	 * The tolerance is 5% of the Y axis range, for example 0.3745 for a 0..7.49 axis. This returns
	 * true when the tap is taken by the average line, including a tap that toggles it off. A tap
	 * elsewhere clears the line but leaves barSelected unchanged.
	 */
	public boolean selectAverageLine(double y) {
        double range = this.renderer.getYAxisMax() - this.renderer.getYAxisMin();
        double errorMargin = range*0.05;
        boolean averageLineSelected = y >= ((BarSeries)this.dataset.getSeriesAt(0)).getAverage() - errorMargin && y <= ((BarSeries)this.dataset.getSeriesAt(0)).getAverage() + errorMargin;
        
        // If the user clicks the average line twice, then unselect the line
        if (averageLineSelected && this.averageLineSelected) {
            // Returning true keeps this second tap from also selecting a bar.
            unselectAll();
            return true;
        } else {
        	this.averageLineSelected = averageLineSelected;
        }
        
        // Deselect the bar if the average line is selected!
        if (this.averageLineSelected) {
        	barSelected = -1;
        }
        
        return this.averageLineSelected;
	}
	
	/**
	 * x is rounded to a bar index. && binds tighter than ||, so a data bar accepts any y up to its
	 * top plus 5% of the range, while a no-data bar accepts y only up to that margin. Tapping the
	 * selected bar again, or empty space, clears the selection.
	 */
	public void selectBar(double x, double y) {
        double range = this.renderer.getYAxisMax() - this.renderer.getYAxisMin();
        double errorMargin = range*0.05;
        int newSelected = (int) Math.round(x);
        if (newSelected < 0 || newSelected >= dataset.getSeriesAt(0).getItemCount()
                || dataset.getSeriesAt(0).getY(newSelected) + errorMargin < y
                || dataset.getSeriesAt(0).getY(newSelected) == Double.MAX_VALUE && errorMargin < y) {
            newSelected = -1;
        }

        if (newSelected != -1) {
            if (newSelected == barSelected) {
                barSelected = -1;
            } else {
                barSelected = newSelected;
            }
        } else {
            barSelected = -1;
        }
	}

    public void unselectAll() {
        averageLineSelected = false;
        barSelected = -1;
    }

	    /**
     * Computes the average difference between two x values.
     * 
     * @param values the x and y values that are set
     * @param length the length of the x and y values arrays
     * @param div a normalization value
     * @return the average difference between two x values
     */
    private float getHalfDiffX(java.util.List<Float> values, int length, int div) {
    	float barWidth = this.renderer.getBarWidth();
    	// A fixed bar width from the renderer takes precedence over spacing.
    	if (barWidth > 0) {
    		return barWidth / 2f;
    	} else {
    		// (lastX - firstX) / (length - 2) is already half of the average gap, for example xs
    		// 0,10,20 give 20/4 = 5. Without a fixed width, at least one pair is needed for
    		// get(length - 2).
    		float diffX = length > 2 ? ( values.get(length - 2) - values.get(0) ) / ( length - 2 ) : ( values.get(length - 2) - values.get(0) ) / length;
    		// A single bar, or all bars at the same x, gives 0, so 10 px is used instead.
    		if (diffX == 0) {
    			diffX = 10f;
    		}
    		return (float) (diffX / div / (1 + this.renderer.getBarSpacing()));
    	}
    }
}
