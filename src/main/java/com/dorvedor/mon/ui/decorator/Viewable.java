/*
 * Contract for UI pieces that redraw themselves from the current state on request.
 */
package com.dorvedor.mon.ui.decorator;

public interface Viewable {
    void repaint();
}
