package com.dorvedor.mon.utils.json;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

/**
 * This is a wrapper class which wraps the image bitmap nested within a spannable
 * string builder.
 */
public final class ImageTextSpan {
    /** the image encapsulated in the wrapper */
    public ImageSpan imageSpan;

    /** the spanable string builder containing the image span */
    public SpannableStringBuilder text;

    /** the bitmap of the image which is wrapped */
    public Bitmap bitmap;

    /** the context the image span was built with */
    public Context context;

    /**
     * Constructor
     *
     * @param context       the context
     * @param originalText  the text to which the image span is added
     * @param bitmap        the bitmap to be added to the string builder
     * @param start         the start index of the string builder to insert the bitmap
     * @param end           the end index of the string builder to insert the bitmap
     */
    public ImageTextSpan(Context context,
                         String originalText,
                         Bitmap bitmap,
                         int start,
                         int end) {
        // The bitmap is kept so the caller can reach it later.
        this.bitmap = bitmap;
        this.context = context;
        text = new SpannableStringBuilder(originalText);
        imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
        // The image is drawn in place of the characters from start to end, aligned to the text
        // baseline. Indices outside originalText make setSpan throw IndexOutOfBoundsException.
        text.setSpan(imageSpan, start, end, 24);
    }
}
