/*
 * Builds demonstration bar charts of 14 daily columns filled with random values.
 * createBarDemoRenderer sets the axes, labels, grid and an average line in the series color.
 * createRandomDataset fills one BarSeries with random values, forcing one column to the maximum
 * and one to the no-data marker Double.MAX_VALUE. It then sets the average over the columns that
 * hold data. Each public method pairs a renderer with a dataset and a DisplayedValue formatter for
 * the quick-view text, then wraps the resulting BarChart in a BarChartView created with the
 * application context.
 */
package com.dorvedor.mon.ui.chart;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;

import java.util.Random;

import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.joda.time.DateTime;

public class BarChartViewFactory {

    /**
     * Sets the number of generated days, the x-axis extent and the number of x labels.
     */
    private static final int NUM_COLUMNS = 14;

    /**
     * Turns a bar value, including the Double.MAX_VALUE no-data marker, into the detail text
     * stored with each bar and used for the average description.
     */
    public interface DisplayedValue {
        String getDisplayedValue(Double value);
    }

    private static BarChartRenderer createBarDemoRenderer(int seriesColorId, float minValue, float maxValue, float yStep) {
        Resources resources = RMONApplication.getInstance().getResources();

        SimpleSeriesRenderer barRenderer = new XYSeriesRenderer();
        barRenderer.setColor(resources.getColor(seriesColorId));

        float range = maxValue - minValue;

        // Render mode settings
        final BarChartRenderer renderer = new BarChartRenderer();
        // Columns sit at x = 0..13; the range −1 to 13.5 leaves a full column of space before the
        // first bar and half a column after the last.
        renderer.setXAxisMin(-1.0);
        renderer.setXAxisMax(NUM_COLUMNS - 0.5);
        renderer.setYAxisMin(minValue);
        // Adds 7% of the range as headroom above the largest value; for example, 0..35 gives a y
        // maximum of 35 + 35 × 7 / 100 = 37.45.
        renderer.setYAxisMax(maxValue + range * 7 / 100);
        // A positive bar width makes BarChart.getHalfDiffX use half of it as each bar's half-width
        // instead of deriving a width from the x spacing.
        renderer.setBarWidth(resources.getDimension(R.dimen.chart_bar_width));
        renderer.setMargins(new int[] { (int) resources.getDimension(R.dimen.chart_trend_margin_top),
                (int) resources.getDimension(R.dimen.margin_xxsmall), (int) resources.getDimension(R.dimen.chart_trend_margin_bottom), (int) resources.getDimension(R.dimen.margin_xxsmall) });
        renderer.setYLabelsPadding(resources.getDimension(R.dimen.chart_label_padding));
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(false, false);
        renderer.setBackgroundColor(resources.getColor(R.color.chart_background));
        renderer.setMarginsColor(resources.getColor(R.color.chart_background));
        renderer.setApplyBackgroundColor(true);
        renderer.setShowAxes(false);
        renderer.setShowTickMarks(false);
        renderer.setLabelsTextSize(resources.getDimension(R.dimen.chart_text_size_label));
        renderer.setXLabelsColor(resources.getColor(R.color.chart_labels));
        renderer.setYLabelsColor(0, resources.getColor(R.color.chart_labels));
        renderer.setTextTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        renderer.setXLabels(NUM_COLUMNS);

        // Counts the y labels including 0; for example, range 35 with step 5 gives 35 / 5 + 1 = 8
        // labels, and range 3 with step 1 gives 4.
        int numYSteps = (int) (Math.round(range) / yStep) + 1;
        renderer.setYLabels(numYSteps);
        renderer.setShowCustomTextGridX(false);
        renderer.setShowCustomTextGridY(true);
        renderer.setYLabelsVerticalPadding(10f);
        renderer.setGridColor(resources.getColor(R.color.chart_grid));
        renderer.setGridLineWidth(resources.getDimension(R.dimen.chart_grid_line_width));
        // Labels count up from 0 rather than from minValue; every caller here passes 0 as
        // minValue.
        for (int i = 0; i < numYSteps; i++) {
            float value = yStep * i;
            renderer.addYTextLabel(value, String.valueOf((int) value));
        }

        renderer.setShowAverage(true);
        renderer.setAverageLineColor(resources.getColor(seriesColorId));
        renderer.setAverageLineWithHalo(true);
        renderer.setShowLegend(false);

        renderer.addSeriesRenderer(barRenderer);
        return renderer;
    }

    private static org.achartengine.model.XYMultipleSeriesDataset createRandomDataset(String dateSeriesName, float maxValue, DisplayedValue displayedValue) {
        Random random = new Random();
        // Column idx is dated NUM_COLUMNS − idx days before now, so column 0 is 14 days back and
        // column 13 is one day back.
        DateTime dg = new DateTime();
        BarSeries series = new BarSeries(dateSeriesName);
        double sum = 0;
        int count = 0;
        for (int idx = 0; idx < NUM_COLUMNS; ++idx) {
            // nextFloat lies in [0, 1), so random values stay below maxValue.
            double value = random.nextFloat() * maxValue;
            // Set max value
            if (idx == 4) {
                value = maxValue;
            }
            // Set null value
            if (idx == 6) {
                value = Double.MAX_VALUE;
            }

            if (value != Double.MAX_VALUE) {
                sum += value;
                count++;
            }

            // The formatter is also called with the no-data marker, so every DisplayedValue has to
            // handle Double.MAX_VALUE.
            String detailValue = displayedValue.getDisplayedValue(value);
            series.add(idx, value, dg.minusDays(NUM_COLUMNS - idx).toDate(), detailValue);
        }
        // Divides only by the columns that hold data, so the no-data column is left out.
        double average = sum / count;
        series.setAverage(average);
        // The average text goes through the same formatter as the bars, so it uses the same units.
        series.setAverageDescription(displayedValue.getDisplayedValue(average));

        org.achartengine.model.XYMultipleSeriesDataset dataset = new org.achartengine.model.XYMultipleSeriesDataset();
        dataset.addSeries(series);
        return dataset;
    }

    /**
     * Sleep-hours chart on a 0..7 scale with one label per hour.
     */
    public static BarChartView createRandomSleepTrendChart() {
        BarChartRenderer renderer = createBarDemoRenderer(R.color.sleep_score_usage_hours, 0, 7, 1);
        org.achartengine.model.XYMultipleSeriesDataset dataset = createRandomDataset("Hours", 7, new DisplayedValue() {
            @Override
            public String getDisplayedValue(Double value) {
                if (value == Double.MAX_VALUE) {
                    return RMONApplication.getInstance().getString(R.string.sleep_trend_no_data);
                }
                // Converts hours to whole minutes; for example, 6.75 hours gives 405 minutes,
                // formatted as " 6 hrs 45 mins" because %2d pads to two characters.
                int minutes = (int) (value * 60);
                return String.format("%2d hrs %2d mins", minutes / 60, minutes % 60);
            }
        });
        BarChart barChart = new BarChart(dataset, renderer);
        // The view is created with the application context rather than an activity.
        return new BarChartView(RMONApplication.getInstance(), barChart);
    }

    public static BarChartView createRandomMaskSealTrendChart() {
        // Leak chart on a 0..35 scale labelled every 5 units.
        BarChartRenderer renderer = createBarDemoRenderer(R.color.sleep_score_leak, 0, 35, 5);
        org.achartengine.model.XYMultipleSeriesDataset dataset = createRandomDataset("Leak (L/min)", 35, new DisplayedValue() {
            @Override
            public String getDisplayedValue(Double value) {
                if (value == Double.MAX_VALUE) {
                    return RMONApplication.getInstance().getString(R.string.sleep_trend_no_data);
                }
                // The cast truncates toward zero; for example, 12.9 shows as "12 L/min".
                return String.format("%2d L/min", (int) value.floatValue());
            }
        });
        BarChart barChart = new BarChart(dataset, renderer);
        return new BarChartView(RMONApplication.getInstance(), barChart);
    }

    public static BarChartView createRandomEventsTrendChart() {
        // Events chart on a 0..3 scale labelled at each whole number.
        BarChartRenderer renderer = createBarDemoRenderer(R.color.sleep_score_events_per_hour, 0, 3, 1);
        org.achartengine.model.XYMultipleSeriesDataset dataset = createRandomDataset("Event per hour", 3, new DisplayedValue() {
            @Override
            public String getDisplayedValue(Double value) {
                if (value == Double.MAX_VALUE) {
                    return RMONApplication.getInstance().getString(R.string.sleep_trend_no_data);
                }
                // Shows one decimal place; for example, 1.26 shows as "1.3 events/hr", with the
                // decimal separator taken from the default locale.
                return String.format("%.1f events/hr", value.floatValue());
            }
        });
        BarChart barChart = new BarChart(dataset, renderer);
        return new BarChartView(RMONApplication.getInstance(), barChart);
    }

    public static BarChartView createRandomMaskTrendChart() {
        // Mask on/off chart on a 0..3 scale labelled at each whole number.
        BarChartRenderer renderer = createBarDemoRenderer(R.color.sleep_score_mask_events, 0, 3, 1);
        org.achartengine.model.XYMultipleSeriesDataset dataset = createRandomDataset("Mask on/off", 3, new DisplayedValue() {
            @Override
            public String getDisplayedValue(Double value) {
                if (value == Double.MAX_VALUE) {
                    return RMONApplication.getInstance().getString(R.string.sleep_trend_no_data);
                }

                // The count is truncated to a whole number; %1d sets only a minimum width, so
                // larger counts are not cut off.
                return String.format("%1d times", (int) value.floatValue());
            }
        });
        BarChart barChart = new BarChart(dataset, renderer);
        return new BarChartView(RMONApplication.getInstance(), barChart);
    }

    public static BarChartView createRandomScoreTrendChart() {
        // Score chart on a 0..100 scale labelled every 10 points.
        BarChartRenderer renderer = createBarDemoRenderer(R.color.sleep_score_your_score, 0, 100, 10);
        org.achartengine.model.XYMultipleSeriesDataset dataset = createRandomDataset("myAir score", 100, new DisplayedValue() {
            @Override
            public String getDisplayedValue(Double value) {
                if (value == Double.MAX_VALUE) {
                    return RMONApplication.getInstance().getString(R.string.sleep_trend_no_data);
                }
                // The score is truncated to an integer out of 100; for example, 87.6 shows as
                // "87/100".
                return String.format("%2d/100", (int) value.floatValue());
            }
        });
        BarChart barChart = new BarChart(dataset, renderer);
        return new BarChartView(RMONApplication.getInstance(), barChart);
    }
}
