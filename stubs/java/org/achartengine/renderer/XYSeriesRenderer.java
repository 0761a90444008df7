// Stand-in for AChartEngine (not served by Maven Central): only the members the app's ui.chart calls; not the real library.
package org.achartengine.renderer;

/** Per-series settings of an XY chart. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
