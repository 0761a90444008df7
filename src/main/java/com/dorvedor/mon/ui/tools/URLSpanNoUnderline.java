/*
 * Link span that keeps URLSpan's click handling and color but turns the underline off after the
 * parent has applied it.
 */
package com.dorvedor.mon.ui.tools;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
