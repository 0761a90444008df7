// Stand-in for AChartEngine (not served by Maven Central): only the members the app's ui.chart calls; not the real library.
package org.achartengine.model;

/** A float (x, y) pair. */
public class Point {
    private float x;
    private float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
