// Stand-in for AChartEngine (not served by Maven Central): only the members the app's ui.chart calls; not the real library.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of (x, y) points. Y values are stored unchanged, Double.MAX_VALUE included. */
public class XYSeries {
    private final String title;
    private final List<Double> xs = new ArrayList<Double>();
    private final List<Double> ys = new ArrayList<Double>();

    public XYSeries(String title) {
        this.title = title;
    }

    /** Appends a point. */
    public synchronized void add(double x, double y) {
        xs.add(x);
        ys.add(y);
    }

    /** Inserts a point at the given index. */
    public synchronized void add(int index, double x, double y) {
        xs.add(index, x);
        ys.add(index, y);
    }

    public synchronized void remove(int index) {
        xs.remove(index);
        ys.remove(index);
    }

    public synchronized double getX(int index) {
        return xs.get(index);
    }

    public synchronized double getY(int index) {
        return ys.get(index);
    }

    public synchronized int getItemCount() {
        return xs.size();
    }
}
