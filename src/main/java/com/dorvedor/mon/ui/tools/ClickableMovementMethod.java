/*
 * Makes ClickableSpans in a TextView respond to taps without allowing free text selection. A press
 * highlights the span under the finger by selecting its range. The release runs that span's
 * onClick. Touches outside any span clear the selection and are left to the view.
 */
package com.dorvedor.mon.ui.tools;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends BaseMovementMethod {

    private static ClickableMovementMethod sInstance;

    /**
     * Created on the first call and shared afterwards. It keeps no per-view state.
     */
    public static ClickableMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }
    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }
    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
    }
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Touch coordinates are converted to content space by removing padding and adding scroll.
        // For example, a tap at x 50 with left padding 10 and no scroll maps to x 40, and the
        // layout then finds the line and character offset.
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // If spans overlap at the offset, only the first one returned is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }
}
