/*
 * BarcodeView whose framing rectangle is a fixed-size square, qr_scanner_frame_size on each side,
 * centred in the view and cached after the first request.
 */
package com.dorvedor.mon.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.BarcodeView;
import com.dorvedor.airmini.china.R;

public class RMONBarCodeView extends BarcodeView{
    private Rect framingRect;
    private int sizeOfFrame;

    public RMONBarCodeView(Context context) {
        super(context);
        setup();
    }

    public RMONBarCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public RMONBarCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        sizeOfFrame = (int) getResources().getDimension(R.dimen.qr_scanner_frame_size);
    }

    @Override
    public Rect getFramingRect() {
        // The cached rectangle is returned unchanged, so later size changes do not move it.
        if (framingRect != null) {
            return framingRect;
        }

        framingRect = new Rect();

        // Example: width 1080, height 1920 and a 600 px frame give a rectangle from (240, 660) to
        // (840, 1260).
        int leftOffset = (getWidth() - sizeOfFrame) / 2;
        int topOffset = (getHeight() - sizeOfFrame) / 2;

        framingRect.set(leftOffset, topOffset, leftOffset + sizeOfFrame, topOffset + sizeOfFrame);
        return framingRect;
    }

    public int getBarcodeViewTop() {
        // Uses the same cached rectangle, so the value matches the top edge that getFramingRect
        // reports.
        return getFramingRect().top;
    }
}
