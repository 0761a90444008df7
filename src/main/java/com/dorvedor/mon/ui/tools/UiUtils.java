/*
 * Static helpers that style Android views: tinting images and backgrounds, building pressed and
 * selected colour states for text and backgrounds, toggling visibility and alpha, and adjusting
 * link behaviour and underlines in TextViews. Helpers that need colours look them up through the
 * RMONApplication instance's Resources, so they must run only after that instance exists.
 */
package com.dorvedor.mon.ui.tools;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.StateSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.tools.RMONTools;

public class UiUtils {
    /**
     * Alpha values applied by setAlphaView: 0.3 for a disabled look and 1.0 for a fully opaque
     * one.
     */
    public static final float ALPHA_DISABLE_VALUE = 0.3f;
    public static final float ALPHA_ENABLE_VALUE = 1.0f;

    /**
     * Convert an image into its monochrome version with the given color.
     */
    public static void tintMonochromeImage(ImageView imageView, int resId, int colorId) {
        imageView.setImageResource(resId);
        // SRC_IN keeps only the image's alpha shape and paints each non-transparent pixel in the
        // resolved colour, so any image becomes a one-colour silhouette; colorId must be a colour
        // resource id.
        imageView.setColorFilter(RMONApplication.getInstance().getResources().getColor(colorId), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    public static void setPressedStateColorFilter(View view) {
        StateListDrawable states = new StateListDrawable();

        Resources rs = RMONApplication.getInstance().getResources();
        // The current background must be a BitmapDrawable; any other background type makes this
        // cast throw ClassCastException.
        Bitmap bitmap = ((BitmapDrawable)view.getBackground()).getBitmap();
        Drawable drawable = new BitmapDrawable(rs, bitmap);
        // The pressed copy is overlaid with black at alpha 85 of 255 (about one third). SRC_ATOP
        // darkens only the bitmap's opaque pixels, so transparent areas stay clear.
        drawable.setColorFilter(new PorterDuffColorFilter(Color.argb(85, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));
        // StateListDrawable uses the first entry whose states match, so the pressed entry has to
        // come before the WILD_CARD default, which matches every state.
        states.addState(new int[] { android.R.attr.state_pressed }, drawable);
        states.addState(StateSet.WILD_CARD, new BitmapDrawable(rs, bitmap));
        view.setBackground(states);
    }

    /**
     * Change the color of the text view.
     * Dynamic color changing of the text is done according to the state (pressed, selected, pressed && selected and default).
     */
    public static void setTextColor(TextView textView, int normalColor, int selectedColor) {
        // ColorStateList checks these rows in order and uses the first match, with WILD_CARD last
        // as the default; colors[i] below is the colour for states[i].
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {android.R.attr.state_selected},
                new int[] {android.R.attr.state_pressed, android.R.attr.state_selected},
                StateSet.WILD_CARD
        };
        int[] colors = new int[] {
                RMONTools.withAlpha(normalColor, 0.6f),
                selectedColor,
                RMONTools.withAlpha(selectedColor, 0.6f),
                normalColor
        };
        ColorStateList myList = new ColorStateList(states, colors);
        textView.setTextColor(myList);
    }

    /**
     * Change the color of the text view is pressed.
     */
    public static void setTextColorPressedState(TextView textView, int colorId) {
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_pressed},
                StateSet.WILD_CARD
        };
        // The argument is used directly as a colour value, not as a resource id, and the pressed
        // state gets the value passed through RMONTools.withAlpha with 0.6.
        int[] colors = new int[] {
                RMONTools.withAlpha(colorId, 0.6f),
                colorId
        };
        ColorStateList myList = new ColorStateList(states, colors);
        textView.setTextColor(myList);
    }

    public static void setVisibility(View v, boolean isVisible) {
        // INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
        v.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setTintColor(CompoundButton checkBox, boolean isError, Drawable drawable) {
        if (checkBox == null || drawable == null) {
            return;
        }

        // Compound drawables are cleared so that only the tinted button drawable is shown. A null
        // button or drawable returns before anything changes.
        checkBox.setCompoundDrawables(null, null, null, null);
        DrawableCompat.setTintList(drawable, RMONApplication.getInstance().getResources().getColorStateList(isError ? R.color.checkbox_error_color : R.color.checkbox_color));
        checkBox.setButtonDrawable(drawable);
    }

    public static void setTextViewLinkClickable(TextView textView) {
        // Link handling is left to ClickableMovementMethod, while the TextView itself is made
        // non-focusable, non-clickable and non-long-clickable.
        textView.setMovementMethod(ClickableMovementMethod.getInstance());
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setLongClickable(false);
    }

    public static String createHtmlLinkToAssetFile(String assetFilePath, String title) {
        return String.format("<a href='%s/%s'>%s</a>", "file:///android_asset", assetFilePath, title);
    }

    public static void setAlphaView(View view, boolean isEnable) {
        view.setAlpha(isEnable ? ALPHA_ENABLE_VALUE : ALPHA_DISABLE_VALUE);
    }

    public static void changeBackgroundColorFilter(View view, int color) {
        if (view == null || view.getBackground() == null) {
            return;
        }
        // mutate() gives this view its own drawable state, so the filter does not tint other views
        // that share the same background resource.
        view.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void setEditTextColor(EditText editText, boolean isError) {
        changeBackgroundColorFilter(editText, RMONApplication.getInstance().getResources().getColor(isError ? R.color.red : R.color.edit_text_bg));
    }

    public static void stripUnderlines(TextView textView) {
        // A Spannable copy of the text is built so its spans can be edited; the copy replaces the
        // text on the view at the end.
        Spannable s = new SpannableString(textView.getText());
        // Each URLSpan is swapped for a URLSpanNoUnderline with the same URL over the same start
        // and end range. Text with no URLSpans is set back unchanged.
        for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
            int start = s.getSpanStart(u);
            int end = s.getSpanEnd(u);
            s.removeSpan(u);
            s.setSpan(new URLSpanNoUnderline(u.getURL()), start, end, 0);
        }
        textView.setText(s);
    }
}
