package com.dorvedor.mon.ui.listener;

/*
 * Generic UI Callback Interface
 */
public interface UICallback {
    /**
     * No-argument action with no result. Any outcome must be reported some other way.
     */
    void execute();
}
