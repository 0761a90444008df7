package com.dorvedor.mon.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * Checkbox that overrides {@link #setCompoundDrawables(Drawable, Drawable, Drawable, Drawable)} to make
 * the custom checkbox images work.
 */
public class RMONCheckbox extends AppCompatCheckBox {
    
    public RMONCheckbox(Context context) {
        super(context);
    }
    
    public RMONCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RMONCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * After the superclass stores the drawables, each non-null one gets this view as its callback,
     * so a drawable that animates or changes state asks this view to redraw.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        Drawable []drawables = getCompoundDrawables();
        for(int i = 0; i < drawables.length; i ++) {
            if(drawables[i] != null)
                drawables[i].setCallback(this);
        }
    }
    
    /**
     * Any drawable change redraws the whole view, not only the drawable's bounds.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        super.invalidate();
    }
    
    /**
     * Call this method when you don't need to use this class anymore to prevent memory leaks
     */
    public void recycle() {
        // Passing four nulls leaves no compound drawable attached to this view.
        setCompoundDrawables(null, null, null, null);
    }
}
