/*
 * A checked text view that registers itself as the callback of each non-null compound drawable
 * whenever the drawables are set, and redraws itself whenever any of them asks to be redrawn, so
 * that drawables which change or animate get repainted.
 */
package com.dorvedor.mon.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

/**
 * CheckedTextView
 *
 * Overrides {@link #setCompoundDrawables(Drawable, Drawable, Drawable, Drawable)} to make
 * the custom checkbox images work.
 */
public class RMONCheckedTextView extends AppCompatCheckedTextView {

    public RMONCheckedTextView(Context context) {
        super(context);
    }

    public RMONCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RMONCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // The array holds the four slots in order left, top, right, bottom; empty slots are null
        // and are skipped.
        Drawable []drawables = getCompoundDrawables();
        for(int i = 0; i < drawables.length; i ++) {
            if(drawables[i] != null)
                drawables[i].setCallback(this);
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The drawable that is passed in is ignored, and the whole view is invalidated rather than
        // only that drawable's bounds.
        super.invalidate();
    }
}
