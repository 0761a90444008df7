/*
 * Turns a finger lift over a RecyclerView child into an item click, reported to a single callback
 * with the row view and its adapter position.
 */
package com.dorvedor.mon.ui.navigation;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        int action = e.getAction();

        float pointX = e.getX();
        float pointY = e.getY();
        View touchView = view.findChildViewUnder(pointX, pointY);

        // Only ACTION_UP over a child while the list is idle counts, so a finger lifted at the end
        // of a drag or fling fires no click; returning true intercepts the gesture. The position
        // may be RecyclerView.NO_POSITION (-1) when the adapter position is not yet known.
        if (touchView!= null && mListener != null && action == MotionEvent.ACTION_UP
                && view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            mListener.onItemClick(touchView, view.getChildAdapterPosition(touchView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }
}
