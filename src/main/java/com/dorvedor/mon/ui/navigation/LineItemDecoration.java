/*
 * Reserves space above each row that needs a divider in getItemOffsets, then paints the divider
 * into that space in onDraw. Both ask hasDivider, so the offset and the drawing agree row by row.
 */
package com.dorvedor.mon.ui.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a divider line above every row but the first. With showFirstDivider the first row gets one
 * too. A null divider means the theme's android:listDivider.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private boolean showFirstDivider;

    public LineItemDecoration(Context context, AttributeSet attrs, boolean showFirstDivider, Drawable divider) {
        if (divider == null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
            // This can still be null if the theme has no listDivider; hasDivider then returns
            // false, so no space is reserved and nothing is drawn.
            divider = a.getDrawable(0);
            a.recycle();
        }
        this.divider = divider;
        this.showFirstDivider = showFirstDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (hasDivider(parent.getChildAdapterPosition(view))) {
            // The offset is the drawable's intrinsic height, so a 2 px divider pushes its row 2 px
            // down.
            outRect.top = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // The line spans the parent's width less its horizontal padding, the same for every row.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only attached children are visited, and each is checked again, since a child being
            // removed can report NO_POSITION.
            if (!hasDivider(parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line sits in the space that getItemOffsets reserved above the row.
            int bottom = child.getTop() - params.topMargin;
            int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private boolean hasDivider(int position) {
        // NO_POSITION means the view has no adapter position, so it gets neither an offset nor a
        // line.
        if (divider == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        return position > 0 || showFirstDivider;
    }
}
