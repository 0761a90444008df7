/*
 * Builds a custom dialog on top of an AppCompatDialog, with a title, two messages, an image, a
 * progress bar, up to three buttons, and either a list or a number picker.
 * RMONDialogControllerParams collects the caller's values, and its apply method copies them into
 * the controller. apply must run before installContent. installContent sets the layout and runs
 * setupView, which reads the stored fields once. setupView finds each panel, colours it from
 * attributes of the given style, and shows, hides or removes sub-views depending on which values
 * were set. Each button click posts the stored listener Message, then a dismiss message, to
 * ButtonHandler, which handles them in that order.
 */
package com.dorvedor.mon.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.tools.PickerValues;

import java.lang.ref.WeakReference;

/**
 * Holds the dialog content set before installContent and the views found during setup. The setters
 * for the title, the messages and the image also update the view once it exists, while the other
 * setters only store their value for setupView.
 */
class RMONDialogController {
    /**
     * Style resource passed to obtainStyledAttributes for every colour, text size and flag lookup
     * in this file.
     */
    private final int style;
    private final Context context;
    private final AppCompatDialog dialog;
    private final Window window;
    private CharSequence title;
    private CharSequence message1;
    private CharSequence message2;
    /**
     * Drawable resource id. 0 means no image, and setupContent then removes the image view.
     */
    private int imageMessage;
    private boolean useProgressBar;
    /**
     * Set only by createNumberPicker. When it is non-null and there is no list, setupContent puts
     * it inside the scroll view.
     */
    private NumberPicker numberPicker;
    private PickerValues pickerValues;
    private CharSequence positiveButtonText;
    /**
     * Message whose target is mHandler, or one supplied by the caller. Each click sends a copy, so
     * this one stays usable for later clicks.
     */
    private Message positiveButtonMessage;
    private CharSequence negativeButtonText;
    private Message negativeButtonMessage;
    private CharSequence neutralButtonText;
    private Message neutralButtonMessage;
    /**
     * Set by createListView. When it is non-null, setupContent puts it in place of the scroll
     * view.
     */
    private ListView listView;
    private ListAdapter listAdapter;
    private ProgressBar progressBarView;
    private TextView titleView;
    private ImageView imageMessageView;
    private TextView message1View;
    private TextView message2View;
    private Button buttonPositive;
    private Button buttonNegative;
    private Button buttonNeutral;
    /**
     * Null until setupContent runs, so the key handlers return false before then.
     */
    private ScrollView scrollView;
    private Handler mHandler;
    private final int numberPickerLayout;
    /**
     * -1 means no item is checked. Only createListView copies a value here from the params.
     */
    private int checkedItem = -1;
    private int mButtonPanelLayoutHint = 0;
    /**
     * Flags that the button setup methods return and setupButtons ORs together, so the three can
     * combine into any value from 1 to 7.
     */
    final int BIT_BUTTON_POSITIVE = 1;
    final int BIT_BUTTON_NEGATIVE = 2;
    final int BIT_BUTTON_NEUTRAL = 4;

    /**
     * The list, multi-choice and list-item layouts come from the AppCompat AlertDialog styleable,
     * resolved through the theme's alertDialogStyle attribute. A missing attribute gives 0. The
     * single-choice row and the number picker layouts are fixed resources.
     */
    public RMONDialogController(Context context, int style, final AppCompatDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        this.style = style;
        // Created here, so it handles messages on the looper of the thread that built the
        // controller.
        mHandler = new ButtonHandler(dialog);
        alertDialogLayout = R.layout.common_dialog_monaco;

        TypedArray a = context.obtainStyledAttributes(null, android.support.v7.appcompat.R.styleable.AlertDialog,
                R.attr.alertDialogStyle, 0);
        listLayout = a.getResourceId(android.support.v7.appcompat.R.styleable.AlertDialog_listLayout, 0);
        multiChoiceItemLayout = a.getResourceId(
                android.support.v7.appcompat.R.styleable.AlertDialog_multiChoiceItemLayout, 0);
        singleChoiceItemLayout = R.layout.item_dialog_single_choice;
        numberPickerLayout = R.layout.item_dialog_number_picker;
        listItemLayout = a.getResourceId(android.support.v7.appcompat.R.styleable.AlertDialog_listItemLayout, 0);
        multiChoiceItemLayout = a.getResourceId(
                android.support.v7.appcompat.R.styleable.AlertDialog_multiChoiceItemLayout, 0);
        // The TypedArray must be recycled after use, so it is released only once every layout id
        // has been read.
        a.recycle();
    }

    /**
     * Resolves the theme attribute, following references, and treats any non-zero data as true.
     */
    private static boolean shouldCenterSingleButton(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogCenterButtons, outValue, true);
        return outValue.data != 0;
    }

    /**
     * Must run after apply, because setupView reads the stored fields only once.
     */
    public void installContent() {
        /* We use a custom title so never request a window title */
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout must be set before setupView, because every window.findViewById call needs
        // the inflated views.
        dialog.setContentView(alertDialogLayout);
        setupView();
    }

    /**
     * After setup, titleView is non-null only if a title existed at that time. A title set later
     * on a dialog built without one is stored but not shown, because the top panel stays GONE.
     */
    public void setTitle(CharSequence title) {
        this.title = title;

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage1(CharSequence message1) {
        this.message1 = message1;

        if (message1View != null) {
            message1View.setText(message1);
        }
    }

    public void setImageMessage(int imageMessage) {
        this.imageMessage = imageMessage;

        if (imageMessageView != null) {
            imageMessageView.setImageResource(this.imageMessage);
        }
    }

    /**
     * Read only in setupContent, so a change after installContent has no effect.
     */
    public void setUseProgressBar(boolean useProgressBar) {
        this.useProgressBar = useProgressBar;
    }

    /**
     * Only stores the values. The picker view itself is built by the params' createNumberPicker,
     * which also assigns pickerValues directly.
     */
    public void setNumberPicker(PickerValues pickerValues) {
        this.pickerValues = pickerValues;
    }

    public void setMessage2(CharSequence message2) {
        this.message2 = message2;

        if (message2View != null) {
            message2View.setText(message2);
        }
    }

    public void setButtonPanelLayoutHint(int hint) {
        mButtonPanelLayoutHint = hint;
    }

    /**
     * With no Message but a listener, wraps the listener in a message whose what is whichButton
     * and whose obj is the listener, which is the shape ButtonHandler expects. With both null, the
     * button still appears if its text is non-empty, but a click only dismisses the dialog. Any id
     * other than the three DialogInterface button constants throws.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener,
                          Message msg) {
        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Returns null before installContent, for a button whose text was empty, or for an unknown id.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return buttonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return buttonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return buttonNeutral;
        }
        return null;
    }

    /**
     * Forwards key events to the scroll view so the keys can scroll long content.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * The title is set up first, because hasTitle decides the spacer and the top message bar. The
     * content colour is read before setupContent, which reuses it as the background for the list,
     * the picker and the top message bar. The adapter and checked item are applied last, after the
     * list has been placed in the window.
     */
    private void setupView() {

        Resources.Theme currentTheme = context.getTheme();
        ViewGroup contentParent = (ViewGroup) window.findViewById(R.id.contentPanel);
        boolean hasTitle = setupTitle((ViewGroup) window.findViewById(R.id.topPanel));

        // Content panel
        TypedArray a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogContentColor});
        // With the attribute missing, the default 0 gives a transparent background.
        int contentColor = a.getColor(0, 0);
        a.recycle();
        contentParent.setBackgroundColor(contentColor);
        setupContent(hasTitle, contentColor);

        // Background Panel
        a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogBackgroundColor});
        int bgColor = a.getColor(0, 0);
        a.recycle();
        window.findViewById(R.id.dialogBackground).setBackgroundColor(bgColor);

        /* Handle buttons if any */
        ViewGroup buttonPanel = (ViewGroup) window.findViewById(R.id.buttonPanel);
        // With no button text set, the button panel is hidden and the no-buttons spacer is shown
        // in its place.
        if (!setupButtons(buttonPanel)) {
            buttonPanel.setVisibility(View.GONE);
            View spacer = window.findViewById(R.id.textSpacerNoButtons);
            if (spacer != null) {
                spacer.setVisibility(View.VISIBLE);
            }
        }

        // The adapter is attached here, after setupContent has inserted the list, rather than in
        // createListView.
        if (listView != null && listAdapter != null) {
            listView.setAdapter(listAdapter);
            if (checkedItem >= 0) {
                listView.setItemChecked(checkedItem, true);
                // setSelection scrolls the checked row into view.
                listView.setSelection(checkedItem);
            }
        }

        // The controller's checkedItem is set only by createListView, so with a picker alone this
        // stays -1 and the value set in createNumberPicker stands.
        if (numberPicker != null && checkedItem >= 0) {
            numberPicker.setValue(checkedItem);
        }
    }

    /**
     * Returns false and hides the top panel when the title is null or empty. Otherwise it colours
     * the title text (default black), the panel background (default white) and the divider
     * (default white).
     */
    private boolean setupTitle(ViewGroup topPanel) {
        boolean hasTitle = true;
        if (TextUtils.isEmpty(title)) {
            // Hide the title template
            hasTitle = false;
            topPanel.setVisibility(View.GONE);
        } else {
            titleView = (TextView) window.findViewById(R.id.dialogTitle);
            titleView.setText(title);
            int color;
            Resources.Theme currentTheme = context.getTheme();

            TypedArray a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogTitleTextColor});
            int textColor = a.getColor(0, Color.BLACK);
            a.recycle();

            // background
            a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogTitleBackground});
            color = a.getColor(0, Color.WHITE);
            a.recycle();
            // MULTIPLY scales each channel of the drawable by the filter colour. With the white
            // default the background looks unchanged; with a mid-grey it is darkened by about
            // half.
            topPanel.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

            a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogTitleDividerColor});
            color = a.getColor(0, Color.WHITE);
            a.recycle();
            topPanel.findViewById(R.id.dialogTitleDivider).setBackgroundColor(color);

            titleView.setTextColor(textColor);
        }

        return hasTitle;
    }

    /**
     * Views with no content are removed from the scroll view. Then one body is chosen in this
     * order: the list replaces the scroll view, or else the picker replaces its contents, or else
     * the top message bar is shown when there is an image or a second message and no title, or
     * else that bar is made invisible.
     */
    private void setupContent(boolean hasTitle, int bgColour) {
        scrollView = (ScrollView) window.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);

        Resources.Theme currentTheme = context.getTheme();
        TypedArray a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogContentTextColor});
        // Text colour defaults to white. The size starts from text_size_normal and is overridden
        // by the style's dialogContentTextSize if that is set.
        int contentTextColor = a.getColor(0, Color.WHITE);
        a.recycle();

        Resources res = this.context.getResources();
        float textDimension = res.getDimension(R.dimen.text_size_normal);
        a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogContentTextSize});
        // getDimension returns pixels, which is why setTextSize uses COMPLEX_UNIT_PX below.
        textDimension = a.getDimension(0, textDimension);
        a.recycle();

        a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogContentMessage1Bold});
        boolean bold = a.getBoolean(0, false);
        a.recycle();

        if (!hasTitle) {
            View spacer = window.findViewById(R.id.textSpacerNoTitle);
            if (spacer != null) {
                spacer.setVisibility(View.VISIBLE);
            }
        }
        progressBarView = (ProgressBar) window.findViewById(R.id.dialogProgressBar);
        progressBarView.setVisibility(useProgressBar ? View.VISIBLE : View.GONE);

        if (useProgressBar) {
            // The progress tint comes from the application's resources, not from the dialog style.
            int colorFilter = RMONApplication.getInstance().getResources().getColor(R.color.grey_43);
            progressBarView.getIndeterminateDrawable().setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        }

        message1View = (TextView) window.findViewById(R.id.dialogMessage1);
        if (message1 != null) {
            message1View.setText(message1);
            message1View.setTextColor(contentTextColor);
            message1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimension);
            if (bold) {
                message1View.setTypeface(message1View.getTypeface(), Typeface.BOLD);
            }
        } else {
            //TODO move this "clean" into the method that decides which sub-view belongs to the dialog
            message1View.setVisibility(View.GONE);
            scrollView.removeView(message1View);
        }

        imageMessageView = (ImageView) window.findViewById(R.id.dialogImageMessage);
        boolean hasTopMessage;
        // hasTopMessage becomes true for an image or a second message. The first message alone
        // never sets it.
        if (imageMessage != 0) {
            imageMessageView.setImageResource(imageMessage);
            hasTopMessage = true;
        } else {
            imageMessageView.setVisibility(View.GONE);
            scrollView.removeView(imageMessageView);
            hasTopMessage = false;
        }

        message2View = (TextView) window.findViewById(R.id.dialogMessage2);
        if (message2 != null) {
            message2View.setText(message2);
            message2View.setTextColor(contentTextColor);
            message2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDimension);
            hasTopMessage = true;
        } else {
            //TODO move this "clean" into the method that decides which sub-view belongs to the dialog
            message2View.setVisibility(View.GONE);
            scrollView.removeView(message2View);
        }

        View topMessage = window.findViewById(R.id.dialogTopMessage);
        if (listView != null) {
            ViewGroup viewParent = (ViewGroup) scrollView.getParent();
            // Keeping the scroll view's index puts the list in the same slot among its siblings.
            int index = viewParent.indexOfChild(scrollView);
            viewParent.removeViewAt(index);
            viewParent.addView(listView, index, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listView.setBackgroundColor(bgColour);
        } else if (numberPicker != null) {
            // The wrapper fills the scroll view, and the centred WRAP_CONTENT picker inside it
            // sits horizontally in the middle.
            LinearLayout linearLayout = new LinearLayout(this.context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1.0f;
            param.gravity = Gravity.CENTER;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(param);
            param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1.0f;
            param.gravity = Gravity.CENTER;
            numberPicker.setLayoutParams(param);
            // A ScrollView may host only one direct child, so the message views are cleared before
            // the single wrapper is added.
            scrollView.removeAllViews();
            linearLayout.addView(numberPicker);
            scrollView.addView(linearLayout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.setBackgroundColor(bgColour);
        } else if (hasTopMessage && !hasTitle) {
            // There is a message2 and/or imageMessage and no title, show the top message bar
            topMessage.setVisibility(View.VISIBLE);
            topMessage.getBackground().setColorFilter(new PorterDuffColorFilter(bgColour, PorterDuff.Mode.MULTIPLY));
        } else {
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            topMessage.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * A null or empty text counts as no button. The count picks the layout. For example, positive
     * and negative with fitSpace set use the two-button layout, while positive and neutral use the
     * three-button layout with button2 set to GONE. Button text defaults to white; the panel
     * background and divider default to blue.
     */
    private boolean setupButtons(ViewGroup buttonPanel) {
        int buttonCount = 0;
        if (!TextUtils.isEmpty(positiveButtonText)) {
            buttonCount++;
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            buttonCount++;
        }
        if (!TextUtils.isEmpty(neutralButtonText)) {
            buttonCount++;
        }

        Resources.Theme currentTheme = context.getTheme();
        TypedArray a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogButtonTextColor});
        int buttonColor = a.getColor(0, Color.WHITE);
        a.recycle();

        a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogButtonContentColor});
        int bgColor = a.getColor(0, Color.BLUE);
        a.recycle();

        a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogButtonDividerColor});
        int dividerColor = a.getColor(0, Color.BLUE);
        a.recycle();

        a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogButtonResource});
        int buttonResource = a.getResourceId(0, 0);
        a.recycle();

        a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogButtonFitSpace});
        boolean fitSpace = a.getBoolean(0, false);
        a.recycle();

        int bottomButton = 0;
        int buttonsLayoutId = 0;

        // The layout is chosen by the number of buttons; they are filled in positive, negative, neutral order
        switch (buttonCount) {
            case 0: // No buttons
                return false;

            case 1:
                View buttons;
                // One positive button gets its own layout. A lone negative or neutral button uses
                // the three-button layout so that it keeps its slot.
                if (!TextUtils.isEmpty(positiveButtonText)) {
                    buttonsLayoutId = R.layout.item_dialog_monaco_single_button;
                    buttons = View.inflate(context, buttonsLayoutId, buttonPanel);
                    bottomButton |= setupPositiveButton(buttons, buttonColor, buttonResource);
                } else {
                    // Three-button layout with only the configured button shown
                    buttonsLayoutId = R.layout.item_dialog_monaco_three_buttons;
                    buttons = View.inflate(context, buttonsLayoutId, buttonPanel);
                    bottomButton |= setupPresentButtons(buttons, buttonColor, buttonResource);
                }
                break;

            case 2:
                // With fitSpace and no neutral button the two-button layout is used. Otherwise the
                // three-button layout keeps the slot widths and hides the missing button.
                if (fitSpace && TextUtils.isEmpty(neutralButtonText)) {
                    buttonsLayoutId = R.layout.item_dialog_monaco_two_buttons;
                    buttons = View.inflate(context, buttonsLayoutId, buttonPanel);
                    bottomButton |= setupPositiveButton(buttons, buttonColor, buttonResource);
                    bottomButton |= setupNegativeButton(buttons, buttonColor, buttonResource);
                } else {
                    // Three-button layout with the missing button hidden
                    buttonsLayoutId = R.layout.item_dialog_monaco_three_buttons;
                    buttons = View.inflate(context, buttonsLayoutId, buttonPanel);
                    bottomButton |= setupPresentButtons(buttons, buttonColor, buttonResource);
                }
                break;

            default: //All 3 buttons
                buttonsLayoutId = R.layout.item_dialog_monaco_three_buttons;
                buttons = View.inflate(context, buttonsLayoutId, buttonPanel);
                bottomButton |= setupPositiveButton(buttons, buttonColor, buttonResource);
                bottomButton |= setupNegativeButton(buttons, buttonColor, buttonResource);
                bottomButton |= setupNeutralButton(buttons, buttonColor, buttonResource);
        }

        // The panel and divider are coloured only when at least one button exists, because the
        // zero case has already returned.
        buttonPanel.getBackground().setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.MULTIPLY));
        window.findViewById(R.id.dialogButtonDivider).setBackgroundColor(dividerColor);

        // Bits are 1, 2 and 4, so all three buttons give 7. Any count above zero sets at least one
        // bit, so this is false only for zero buttons.
        return bottomButton != 0;
    }

    /**
     * Binds button1 to the positive text, the shared click listener and the style colour. A
     * buttonResource of 0 keeps the layout's own background. Returns the positive bit so the
     * caller can OR it into its result.
     */
    private int setupPositiveButton(View parent, int buttonColor, int buttonResource) {
        buttonPositive = (Button) parent.findViewById(R.id.button1);
        buttonPositive.setOnClickListener(mButtonHandler);
        buttonPositive.setText(positiveButtonText);
        buttonPositive.setTextColor(buttonColor);
        if (buttonResource != 0) {
            buttonPositive.setBackgroundResource(buttonResource);
        }
        return BIT_BUTTON_POSITIVE;
    }

    /**
     * Same as the positive setup, but for button2 and the negative text and bit.
     */
    private int setupNegativeButton(View parent, int buttonColor, int buttonResource) {
        buttonNegative = (Button) parent.findViewById(R.id.button2);
        buttonNegative.setOnClickListener(mButtonHandler);
        buttonNegative.setText(negativeButtonText);
        buttonNegative.setTextColor(buttonColor);
        if (buttonResource != 0) {
            buttonNegative.setBackgroundResource(buttonResource);
        }
        return BIT_BUTTON_NEGATIVE;
    }

    /**
     * Same as the positive setup, but for button3 and the neutral text and bit.
     */
    private int setupNeutralButton(View parent, int buttonColor, int buttonResource) {
        buttonNeutral = (Button) parent.findViewById(R.id.button3);
        buttonNeutral.setOnClickListener(mButtonHandler);
        buttonNeutral.setText(neutralButtonText);
        buttonNeutral.setTextColor(buttonColor);
        if (buttonResource != 0) {
            buttonNeutral.setBackgroundResource(buttonResource);
        }
        return BIT_BUTTON_NEUTRAL;
    }

    /**
     * Hides each slot of the three-button layout whose text is empty and sets up the rest. Returns
     * the OR of their bits; for example, negative and neutral give 2 | 4 = 6.
     */
    private int setupPresentButtons(View parent, int buttonColor, int buttonResource) {
        int bits = 0;
        if (TextUtils.isEmpty(positiveButtonText)) {
            parent.findViewById(R.id.button1).setVisibility(View.GONE);
        } else {
            bits |= setupPositiveButton(parent, buttonColor, buttonResource);
        }
        if (TextUtils.isEmpty(negativeButtonText)) {
            parent.findViewById(R.id.button2).setVisibility(View.GONE);
        } else {
            bits |= setupNegativeButton(parent, buttonColor, buttonResource);
        }
        if (TextUtils.isEmpty(neutralButtonText)) {
            parent.findViewById(R.id.button3).setVisibility(View.GONE);
        } else {
            bits |= setupNeutralButton(parent, buttonColor, buttonResource);
        }
        return bits;
    }

    /**
     * All three buttons share this listener and are told apart by identity. The listener's message
     * is sent before the dismiss message on the same handler, so the listener always runs first. A
     * button with no Message still dismisses the dialog.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if (v == buttonPositive && positiveButtonMessage != null) {
                // Message.obtain(orig) sends a copy, because a message is recycled once it has
                // been dispatched.
                m = Message.obtain(positiveButtonMessage);
            } else if (v == buttonNegative && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
            } else if (v == buttonNeutral && neutralButtonMessage != null) {
                m = Message.obtain(neutralButtonMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog).sendToTarget();
        }
    };

    /**
     * Positive, negative and neutral are the negative DialogInterface constants, so
     * MSG_DISMISS_DIALOG, which is 1, cannot clash with them.
     */
    static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;

        /**
         * Held weakly, so mDialog.get() returns null once the dialog has been collected.
         */
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    // Private members for controller specific to different dialog types

    private int alertDialogLayout;
    /**
     * Layout ids set in the constructor. listLayout is inflated as the ListView. The other three
     * are row layouts for multi-choice, single-choice and plain lists.
     */
    private int listLayout;
    private int multiChoiceItemLayout;
    private int singleChoiceItemLayout;
    private int listItemLayout;


    /**
     * Array adapter whose rows take the style's text colour. It hides the CheckedTextView's own
     * check mark and tints the left compound drawable with a colour state list, so the left
     * drawable shows the checked state. The row layout must contain an AppCompatCheckedTextView
     * with id text1 and a left compound drawable, because drawables[0] is used without a null
     * check.
     */
    static class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
        private final Context context;
        private final int style;
        private final int contentTextColor;
        private final int checkMarkColorResource;

        public CheckedItemAdapter(Context context, int style, int resource, int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.context = context;
            this.style = style;
            Resources.Theme currentTheme = context.getTheme();
            TypedArray a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogContentTextColor});
            contentTextColor = a.getColor(0, Color.WHITE);
            a.recycle();

            a = currentTheme.obtainStyledAttributes(style, new int[]{R.attr.dialogListCheckMarkColor});
            // A resource id is read rather than a colour, because the tint needs a ColorStateList
            // that can change with the checked state.
            checkMarkColorResource = a.getResourceId(0, R.color.dark_dialog_single_item_color);
            a.recycle();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView) view.findViewById(android.R.id.text1);
            checkedTextView.setTextColor(contentTextColor);
            // Alpha 0 makes the default check mark invisible but keeps its drawable on the view.
            checkedTextView.getCheckMarkDrawable().setAlpha(0); // hide default check mark

            // Tint the left compound drawable with the check mark colour
            Drawable[] drawables = checkedTextView.getCompoundDrawables();
            Drawable wrapDrawable = DrawableCompat.wrap(drawables[0]);
            // setCompoundDrawables uses the bounds exactly as set, so the wrapper copies the
            // original drawable's bounds to keep the same size.
            wrapDrawable.setBounds(drawables[0].getBounds());
            DrawableCompat.setTintList(wrapDrawable, context.getResources().getColorStateList(checkMarkColorResource));
            checkedTextView.setCompoundDrawables(wrapDrawable, null, null, null);
            return view;
        }

        /**
         * Each row's id is its position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * The caller sets these public fields, and apply copies the relevant ones into a controller
     * before installContent runs.
     */
    public static class RMONDialogControllerParams {
        public interface OnPrepareListViewListener {
            /**
             * Called before the ListView is added to the dialog.
             *
             * @param listView The ListView that will be shown in the dialog.
             */
            void onPrepareListView(ListView listView);
        }

        public final Context context;
        public final LayoutInflater inflater;
        public OnPrepareListViewListener onPrepareListViewListener;
        public CharSequence title;
        public CharSequence message1;
        public CharSequence message2;
        public boolean useProgressBar;
        public PickerValues pickerValues;
        public int imageMessage;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener onClickListener;
        /**
         * -1 means no item is checked. createNumberPicker changes it to 0, and the picker's value
         * listener keeps it up to date.
         */
        public int checkedItem = -1;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        /**
         * Checked state of each item in a multi choice list
         */
        public boolean[] checkedItems;
        public DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener;
        /**
         * Column name for a {@link Cursor} containing the label of an item.
         */
        public String labelColumn;
        /**
         * Column name for a {@link Cursor} containing whether or not an item
         * should be checked.
         */
        public String isCheckedColumn;
        public boolean forceInverseBackground;
        public boolean recycleOnMeasure = true;
        /**
         * Specifies the {@link Cursor} to use as the data source.
         */
        public Cursor cursor;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;

        /**
         * cancelable defaults to true. The inflater builds the ListView and the NumberPicker.
         */
        public RMONDialogControllerParams(Context context) {
            this.context = context;
            this.cancelable = true;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        /**
         * Only non-null text and non-zero image ids are copied, so unset values keep the
         * controller's defaults. A button text that is empty but non-null is still stored, but
         * setupButtons treats it as absent. A list and a picker can both be created; setupContent
         * then shows only the list.
         */
        public void apply(final RMONDialogController dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message1 != null) {
                dialog.setMessage1(message1);
            }

            // Set the image message
            if (imageMessage != 0) {
                dialog.setImageMessage(imageMessage);
            }

            // Set the progress visibility
            dialog.setUseProgressBar(this.useProgressBar);

            // Set the message2
            if (message2 != null) {
                dialog.setMessage2(message2);
            }

            // Set the positive button text and listener
            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText,
                        positiveButtonListener, null);
            }

            // Set the negative button text and listener
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText,
                        negativeButtonListener, null);
            }

            // Set the neutral button text and listener
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText,
                        neutralButtonListener, null);
            }

            if (items != null || cursor != null || adapter != null) {
                createListView(dialog);
            }

            if (pickerValues != null) {
                createNumberPicker(dialog);
            }
        }

        /**
         * Indexes run from 0 to length - 1, with each index showing the matching string; for
         * example, five values give 0 to 4. With no checked item, the first value is selected.
         */
        private void createNumberPicker(final RMONDialogController dialog) {
            NumberPicker numberPicker = (NumberPicker) inflater.inflate(dialog.numberPickerLayout, null);

            numberPicker.setMaxValue(pickerValues.getValues().length - 1);
            numberPicker.setMinValue(0);

            numberPicker.setDisplayedValues(pickerValues.getValues());
            if (checkedItem == -1) {
                checkedItem = 0;
            }
            numberPicker.setValue(checkedItem);
            // Wrapping is off, so scrolling past the last value does not return to the first.
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog.dialog, newVal);
                    }
                    checkedItem = newVal;
                }
            });


            dialog.pickerValues = pickerValues;
            dialog.numberPicker = numberPicker;
        }

        /**
         * In multi-choice mode, the adapter is an array or cursor adapter depending on whether a
         * cursor is set. Otherwise, with no cursor, a caller-supplied adapter takes priority over
         * items, and with a cursor a SimpleCursorAdapter shows labelColumn. Row clicks go to
         * onClickListener if it is set, otherwise to onCheckboxClickListener. The choice mode
         * follows the single or multi flag.
         */
        private void createListView(final RMONDialogController dialog) {
            final ListView listView = (ListView) inflater.inflate(dialog.listLayout, null);
            // Gives list rows the dialog's own selector drawable.
            listView.setSelector(R.drawable.dialog_list_selector);

            final ListAdapter adapter;

            if (isMultiChoice) {
                if (cursor == null) {
                    adapter = createMultiChoiceArrayAdapter(dialog, listView);
                } else {
                    adapter = createMultiChoiceCursorAdapter(dialog, listView);
                }
            } else {
                int layout = isSingleChoice ? dialog.singleChoiceItemLayout : dialog.listItemLayout;

                if (cursor == null) {
                    adapter = (this.adapter != null) ? this.adapter
                            : new CheckedItemAdapter(context, dialog.style, layout, android.R.id.text1, items);
                } else {
                    adapter = new SimpleCursorAdapter(context, layout, cursor, new String[]{labelColumn},
                            new int[]{android.R.id.text1});
                }
            }

            // Called before the list is placed in the window, so the caller can still configure
            // it.
            if (onPrepareListViewListener != null) {
                onPrepareListViewListener.onPrepareListView(listView);
            }

            /* The adapter is not set on the ListView here; the controller
             * sets it when the dialog view is set up.
             */
            dialog.listAdapter = adapter;
            dialog.checkedItem = checkedItem;
            if (onClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        onClickListener.onClick(dialog.dialog, which);
                        // A single-choice list stays open after a click, while any other click
                        // dismisses the dialog.
                        if (!isSingleChoice) {
                            dialog.dialog.dismiss();
                        }
                    }
                });
            } else if (onCheckboxClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        if (checkedItems != null) {
                            // ListView updates its checked state before calling onItemClick, so
                            // this reads the state after the toggle.
                            checkedItems[which] = listView.isItemChecked(which);
                        }
                        onCheckboxClickListener.onClick(
                                dialog.dialog, which, listView.isItemChecked(which));
                    }
                });
            }

            if (onItemSelectedListener != null) {
                listView.setOnItemSelectedListener(onItemSelectedListener);
            }

            if (isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else if (isMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            dialog.listView = listView;
        }

        /**
         * On each getView, rows marked true in checkedItems are checked in the ListView. Rows
         * marked false are not unchecked here.
         */
        private ListAdapter createMultiChoiceArrayAdapter(final RMONDialogController controller, final ListView listView) {
            return new ArrayAdapter<CharSequence>(
                    context, controller.multiChoiceItemLayout, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    if (checkedItems != null && checkedItems[position]) {
                        listView.setItemChecked(position, true);
                    }
                    return view;
                }
            };
        }

        /**
         * Column indexes are resolved once, when the adapter is built. getColumnIndexOrThrow
         * throws if labelColumn or isCheckedColumn is missing from the cursor.
         */
        private ListAdapter createMultiChoiceCursorAdapter(final RMONDialogController controller, final ListView listView) {
            return new CursorAdapter(context, cursor, false) {
                private final int mLabelIndex;
                private final int mIsCheckedIndex;

                {
                    // getCursor returns the cursor passed to the super constructor above.
                    final Cursor cursor = getCursor();
                    mLabelIndex = cursor.getColumnIndexOrThrow(labelColumn);
                    mIsCheckedIndex = cursor.getColumnIndexOrThrow(isCheckedColumn);
                }

                @Override
                public void bindView(View view, Context context, Cursor cursor) {
                    CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
                    text.setText(cursor.getString(mLabelIndex));
                    // A row is checked only when the checked column holds exactly 1.
                    listView.setItemChecked(
                            cursor.getPosition(), cursor.getInt(mIsCheckedIndex) == 1);
                }

                @Override
                public View newView(Context context, Cursor cursor, ViewGroup parent) {
                    // Inflates the multi-choice row without attaching it, since the ListView adds
                    // it to the parent itself.
                    return inflater.inflate(
                            controller.multiChoiceItemLayout, parent, false);
                }

            };
        }
    }
}
