/*
 * Overlay view that draws four blue L-shaped corner marks around a square framing rectangle. The
 * rectangle is either set from outside or, at the first draw, centred in the view at the
 * qr_scanner_frame_size dimension. Each corner is made of two filled bars: one horizontal,
 * lineLength long and lineStroke thick, and one vertical with the same sizes swapped.
 */
package com.dorvedor.mon.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorvedor.airmini.china.R;

public class RMONBarCodeFrameView extends View {
    private Rect framingRect;
    private float lineStroke, lineLength;
    private Paint paint = new Paint();

    public RMONBarCodeFrameView(Context context) {
        super(context);
        setup();
    }

    public RMONBarCodeFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public RMONBarCodeFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * The view is not redrawn here; the rectangle is used from the next onDraw onward.
     */
    public void setFramingRect(Rect rect) {
        framingRect = rect;
    }

    private void setup() {
        paint.setColor(getResources().getColor(R.color.blue));
        paint.setStrokeWidth(1);
        lineStroke = getResources().getDimension(R.dimen.qr_scanner_frame_blue_stroke);
        lineLength = getResources().getDimension(R.dimen.qr_scanner_frame_blue_length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The default rectangle is computed only once, from the size at the first draw; later size
        // changes keep it unless setFramingRect replaces it. For example, width 1080 and a 600 px
        // frame give a left offset of 240.
        if (framingRect == null) {
            framingRect = new Rect();
            int sizeOfFrame = (int) getResources().getDimension(R.dimen.qr_scanner_frame_size);

            int leftOffset = (getWidth() - sizeOfFrame) / 2;
            int topOffset = (getHeight() - sizeOfFrame) / 2;

            framingRect.set(leftOffset, topOffset, leftOffset + sizeOfFrame, topOffset + sizeOfFrame);
        }

        // Horizontal bars for the top-left, top-right, bottom-left and bottom-right corners.
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + lineLength, framingRect.top + lineStroke, paint);
        canvas.drawRect(framingRect.right - lineLength, framingRect.top, framingRect.right, framingRect.top + lineStroke, paint);
        canvas.drawRect(framingRect.left, framingRect.bottom - lineStroke, framingRect.left + lineLength, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right - lineLength, framingRect.bottom - lineStroke, framingRect.right, framingRect.bottom, paint);

        // Vertical bars for the same four corners, completing each L shape.
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + lineStroke, framingRect.top + lineLength, paint);
        canvas.drawRect(framingRect.right - lineStroke, framingRect.top,  framingRect.right,  framingRect.top + lineLength, paint);
        canvas.drawRect(framingRect.left,  framingRect.bottom - lineLength,  framingRect.left + lineStroke,  framingRect.bottom, paint);
        canvas.drawRect(framingRect.right - lineStroke,  framingRect.bottom - lineLength,  framingRect.right,  framingRect.bottom, paint);
    }
}
