/*
 * Builds the labels for a number picker from a minimum, maximum and step, rounded to depth
 * decimals. Either end can be a PickerLimit read at prepare time, and then labels are rebuilt on
 * every getValues call. With both ends fixed, labels are built once in the constructor. getValue
 * and getValueSelected map between indices and numbers.
 */
package com.dorvedor.mon.ui.tools;

import java.io.Serializable;

public class PickerValues implements Serializable {

    /**
     * Tolerance used when matching a float against a generated value.
     */
    private static final float EPSILON = 0.005f;

    public interface PickerLimit {
        float getValue();
    }

    private float min;
    private PickerLimit pickerMinValue;
    private float max;
    private PickerLimit pickerMaxValue;
    private float step;
    int depth;
    private String[] values;

    /**
     * With a dynamic limit, values stays null until prepare or getValues runs.
     */
    public PickerValues(PickerLimit min, float max, float step, int depth) {
        this.pickerMinValue = min;
        this.max = max;
        this.step = step;
        this.depth = depth;
    }

    public PickerValues(float min, PickerLimit max, float step, int depth) {
        this.min = min;
        this.pickerMaxValue = max;
        this.step = step;
        this.depth = depth;
    }

    public PickerValues(float min, float max, float step, int depth) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.depth = depth;
        refreshValues(min, max, step, depth);
    }

    /**
     * Counts steps as integers scaled by 10^depth. For example, min 4.0, max 20.0, step 0.2 and
     * depth 1 give 40, 200 and 2, so 81 labels from 4.0 to 20.0. It also updates min, so getValue
     * follows a dynamic lower limit.
     */
    private void refreshValues(float min, float max, float step, int depth) {
        int minFloat = (int) Math.round(min * Math.pow(10, depth));
        int maxFloat = (int) Math.round(max * Math.pow(10, depth));
        int stepFloat = (int) Math.round(step * Math.pow(10, depth));

        this.min = min;
        this.values = new String[(maxFloat - minFloat) / stepFloat + 1];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = String.format("%." + depth + "f", (i * step + min));
        }
    }

    public String[] getValues() {
        if (pickerMinValue == null && pickerMaxValue == null) {
            return values;
        } else {
            prepare();
            return values;
        }
    }

    public void prepare() {
        refreshValues(
                (pickerMinValue != null ? pickerMinValue.getValue() : this.min),
                (pickerMaxValue != null ? pickerMaxValue.getValue() : this.max),
                step, depth);

    }

    /**
     * With step 0.2 starting at 4.0, a value of 5.0 matches index 5. A value that matches nothing
     * returns 0, the first entry.
     */
    public int getValueSelected(float value) {
        for (int i = 0; i < values.length; i++) {
            if (Math.abs(getValue(i) - value) < EPSILON) {
                return i;
            }
        }

        return 0;
    }

    public float getValue(int index) {
        return this.min + index * this.step;
    }
}
