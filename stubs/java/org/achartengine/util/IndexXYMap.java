// Stand-in for AChartEngine (not served by Maven Central): only the members the app's ui.chart calls; not the real library.
package org.achartengine.util;

import java.util.ArrayList;
import java.util.TreeMap;

/** A map sorted by key whose values can also be read by position. */
public class IndexXYMap<K, V> extends TreeMap<K, V> {

    /** Returns the value of the index-th key in key order. */
    public V getYByIndex(int index) {
        return new ArrayList<V>(values()).get(index);
    }
}
