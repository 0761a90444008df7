package com.dorvedor.mon;

import com.dorvedor.airmini.china.R;

/**
 * Styleable arrays the custom views read with numeric indices. They point at the app's
 * R.styleable arrays; the attrs in res/values/attrs.xml are named so that they sort into the
 * indices the views read.
 */
public final class MonResources {

    private MonResources() {
    }

    public static final class ProgressBarStyleable {
        public static final int[] ProgressBar = R.styleable.ProgressBar;

        private ProgressBarStyleable() {
        }
    }

    public static final class Styleable {
        public static final int[] RMONSteperView = R.styleable.RMONSteperView;

        private Styleable() {
        }
    }
}
