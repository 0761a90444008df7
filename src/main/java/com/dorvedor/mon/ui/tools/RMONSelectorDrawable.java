/*
 * Wraps one drawable so it reacts to press and selection without separate images: pressed dims it,
 * and selected tints it with a solid color. The same drawable is registered for pressed, selected,
 * both, and every other state. onStateChange adjusts alpha and color filter each time the state
 * changes.
 */
package com.dorvedor.mon.ui.tools;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class RMONSelectorDrawable extends StateListDrawable {

    /**
     * Pressed alpha as a fraction; 0.6 becomes 153 out of 255.
     */
    private static final float DEFAULT_ALPHA = 0.6f;

    private float pressedAlpha;
    /**
     * -1 means no tint. Because -1 is also the int for opaque white, white cannot be chosen as the
     * tint.
     */
    private int selectedColor;

    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    public RMONSelectorDrawable(Drawable drawable) {
        this(-1, drawable);
    }

    public RMONSelectorDrawable(int selectedColor, Drawable drawable) {
        this.selectedColor = selectedColor;

        this.addState(new int[]{android.R.attr.state_pressed}, drawable);
        this.addState(new int[]{android.R.attr.state_selected}, drawable);
        this.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, drawable);
        this.addState(StateSet.WILD_CARD, drawable);
        this.pressedAlpha = DEFAULT_ALPHA;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // Resets to opaque and unfiltered first, so a previous press or selection does not carry
        // over.
        setAlpha(255);
        clearColorFilter();

        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                setAlpha((int) (pressedAlpha * 255));
            }

            if (selectedColor != -1) {
                if (state == android.R.attr.state_selected) {
                    setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
        return super.onStateChange(states);
    }

}
