package com.dorvedor.mon.ui.tools;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration in order to add a top margin to a specific element of the RecycleView by checking the position.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int    verticalSpaceHeight;
    private final int    numberOfItems;

    public VerticalSpaceItemDecoration(int vSpaceHeight, int numberOfItems) {
        verticalSpaceHeight = vSpaceHeight;
        this.numberOfItems = numberOfItems;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The top offset is set only when this test holds. Otherwise outRect is left unchanged and
        // the item gets no extra space.
        if (parent.getChildAdapterPosition(view) >= state.getItemCount() - numberOfItems) {
            outRect.top = verticalSpaceHeight;
        }
    }
}
