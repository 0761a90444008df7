/*
 * Creates alert-style dialogs whose content is laid out by an RMONDialogController. The dialog
 * holds only that controller and forwards title, message, button and key calls to it, and the
 * controller installs its content when onCreate runs. The nested Builder collects the title,
 * messages, image, progress flag, buttons, list or picker data and listeners into a params object
 * that wraps a themed context. create() applies these to a new dialog's controller, then sets
 * cancel behaviour, listeners and the window animation, and show() is create() followed by showing
 * the dialog.
 */
package com.dorvedor.mon.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.tools.PickerValues;

/**
 * Use this class to generate different alert dialogs that follow RMON look & feel
 */
public class RMONDialog extends AppCompatDialog
        implements DialogInterface {

    /**
     * Theme ids at or above this value are used as given. Smaller values, such as 0, make the
     * theme come from the context's alertDialogTheme attribute instead.
     */
    private static final int FIRST_REAL_RESOURCE_ID = 0x01000000;
    /**
     * Holds all of the dialog's content. It is created in the constructor and filled either by
     * Builder.create or by the setters below.
     */
    private RMONDialogController dialogController;

    protected RMONDialog(Context context, int style) {
        this(context, style, 0);
    }

    protected RMONDialog(Context context, int style, int theme) {
        // The theme is resolved before super runs, because the dialog's context is themed from it;
        // the controller then gets that themed context from getContext, along with the window.
        super(context, resolveDialogTheme(context, theme));
        dialogController = new RMONDialogController(getContext(), style, this, getWindow());
    }

    static int resolveDialogTheme(Context context, int resId) {
        if (resId >= FIRST_REAL_RESOURCE_ID) {
            return resId;
        } else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }

    /**
     * These are values for setButtonPanelLayoutHint, which hands them on unchanged to the
     * controller.
     */
    static final int LAYOUT_HINT_NONE = 0;
    static final int LAYOUT_HINT_SIDE = 1;

    public Button getButton(int whichButton) {
        return dialogController.getButton(whichButton);
    }

    public ListView getListView() {
        return dialogController.getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The super call keeps the window title in step, and the controller updates its own title
        // view.
        super.setTitle(title);
        dialogController.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        // Only the first message can be set on the dialog itself; the second message, the image
        // and the progress bar are set only through the Builder.
        dialogController.setMessage1(message);
    }

    void setButtonPanelLayoutHint(int layoutHint) {
        dialogController.setButtonPanelLayoutHint(layoutHint);
    }

    public void setButton(int whichButton, CharSequence text, Message msg) {
        // Each overload passes either a Message or a listener, with the other argument as null.
        dialogController.setButton(whichButton, text, null, msg);
    }

    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener) {
        dialogController.setButton(whichButton, text, listener, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller installs its content only at this point, so values given to it earlier,
        // by Builder.create or by the setters, are already in place when the content is built.
        dialogController.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the first chance at each key press, and only keys it does not
        // consume go on to the default dialog handling.
        if (dialogController.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (dialogController.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stores every setting in P and applies them only in create. Each setter returns the builder
     * for chaining and overwrites any earlier value of the same field.
     */
    public static class Builder {
        private final RMONDialogController.RMONDialogControllerParams P;
        private int mTheme;
        private int mStyle;

        public Builder(Context context, int theme) {
            // This overload passes the resolved alert dialog theme as the style argument and its
            // own theme argument as the theme.
            this(context, resolveDialogTheme(context, 0), theme);
        }

        public Builder(Context context, int style, int theme) {
            // P.context is a ContextThemeWrapper over the resolved theme; a theme of 0 falls back
            // to the context's alertDialogTheme.
            P = new RMONDialogController.RMONDialogControllerParams(new ContextThemeWrapper(context,
                    resolveDialogTheme(context, theme)));
            // mTheme keeps the raw argument, which create passes to the dialog constructor to be
            // resolved again there.
            mTheme = theme;
            mStyle = style;
        }

        public Context getContext() {
            return P.context;
        }

        public Builder setTitle(int titleId) {
            // Resource overloads look up their text at once through P.context, so an unknown id
            // fails in the setter rather than in create.
            P.title = P.context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            P.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            P.message1 = P.context.getText(messageId);
            return this;
        }

        public Builder setMessage1(CharSequence message1) {
            P.message1 = message1;
            return this;
        }

        /*
         * Set a image message to show
         */
        public Builder setImageMessage(int imageMessage) {
            P.imageMessage = imageMessage;
            return this;
        }

        /*
         * Set if the progressBar is show or not
         */
        public Builder setUseProgressBar(boolean useProgressBar) {
            P.useProgressBar = useProgressBar;
            return this;
        }

        /*
         * Set the second message to show
         */
        public Builder setMessage2(CharSequence message2) {
            P.message2 = message2;
            return this;
        }


        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            P.positiveButtonText = P.context.getText(textId);
            P.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            P.positiveButtonText = text;
            P.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, final OnClickListener listener) {
            P.negativeButtonText = P.context.getText(textId);
            P.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            P.negativeButtonText = text;
            P.negativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, final OnClickListener listener) {
            P.neutralButtonText = P.context.getText(textId);
            P.neutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
            P.neutralButtonText = text;
            P.neutralButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            P.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            P.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            P.onKeyListener = onKeyListener;
            return this;
        }

        /**
         * items, adapter and cursor are separate fields of P, and setting one does not clear the
         * others. Every list setter replaces onClickListener, so the last call decides which
         * listener is used.
         */
        public Builder setItems(int itemsId, final OnClickListener listener) {
            P.items = P.context.getResources().getTextArray(itemsId);
            P.onClickListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, final OnClickListener listener) {
            P.items = items;
            P.onClickListener = listener;
            return this;
        }

        public Builder setAdapter(final ListAdapter adapter, final OnClickListener listener) {
            P.adapter = adapter;
            P.onClickListener = listener;
            return this;
        }

        public Builder setCursor(final Cursor cursor, final OnClickListener listener,
                                 String labelColumn) {
            P.cursor = cursor;
            P.labelColumn = labelColumn;
            P.onClickListener = listener;
            return this;
        }

        /**
         * isMultiChoice and isSingleChoice are separate flags, so calling both kinds of setter
         * leaves both of them true.
         */
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                                           final OnMultiChoiceClickListener listener) {
            P.items = P.context.getResources().getTextArray(itemsId);
            P.onCheckboxClickListener = listener;
            P.checkedItems = checkedItems;
            P.isMultiChoice = true;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           final OnMultiChoiceClickListener listener) {
            P.items = items;
            P.onCheckboxClickListener = listener;
            P.checkedItems = checkedItems;
            P.isMultiChoice = true;
            return this;
        }

        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn,
                                           String labelColumn, final OnMultiChoiceClickListener listener) {
            P.cursor = cursor;
            P.onCheckboxClickListener = listener;
            P.isCheckedColumn = isCheckedColumn;
            P.labelColumn = labelColumn;
            P.isMultiChoice = true;
            return this;
        }

        /**
         * checkedItem is the index that starts out selected. It is shared with setNumberPicker, so
         * whichever of them is called later decides its value.
         */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                                            final OnClickListener listener) {
            P.items = P.context.getResources().getTextArray(itemsId);
            P.onClickListener = listener;
            P.checkedItem = checkedItem;
            P.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                                            final OnClickListener listener) {
            P.cursor = cursor;
            P.onClickListener = listener;
            P.checkedItem = checkedItem;
            P.labelColumn = labelColumn;
            P.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                            final OnClickListener listener) {
            P.items = items;
            P.onClickListener = listener;
            P.checkedItem = checkedItem;
            P.isSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(final ListAdapter adapter, int checkedItem,
                                            final OnClickListener listener) {
            P.adapter = adapter;
            P.onClickListener = listener;
            P.checkedItem = checkedItem;
            P.isSingleChoice = true;
            return this;
        }

        public Builder setNumberPicker(PickerValues pickerValues, int checkedItem,
                                       final OnClickListener listener) {
            // The picker leaves isSingleChoice untouched but shares checkedItem and
            // onClickListener with the list setters.
            P.pickerValues = pickerValues;
            P.checkedItem = checkedItem;
            P.onClickListener = listener;
            return this;
        }


        public Builder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
            P.onItemSelectedListener = listener;
            return this;
        }

        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            P.forceInverseBackground = useInverseBackground;
            return this;
        }

        public Builder setRecycleOnMeasureEnabled(boolean enabled) {
            P.recycleOnMeasure = enabled;
            return this;
        }

        /**
         * Creates a {@link RMONDialog} with the arguments supplied to this
         * builder. It does not show the dialog. This allows
         * the user to do any extra processing before displaying the dialog. Use
         * {@link #show()} if you don't have any other processing to do and want
         * this to be created and displayed.
         */
        @SuppressWarnings("deprecation")
		public RMONDialog create() {
            final RMONDialog dialog = new RMONDialog(P.context,mStyle, mTheme);
            // The collected settings reach the controller before the dialog is shown, so
            // installContent in onCreate finds them in place.
            P.apply(dialog.dialogController);
            dialog.setCancelable(P.cancelable);
            // A cancelable dialog also closes on a touch outside it, while a non-cancelable one
            // keeps the default for that setting.
            if (P.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(P.onCancelListener);
            dialog.setOnDismissListener(P.onDismissListener);
            if (P.onKeyListener != null) {
                dialog.setOnKeyListener(P.onKeyListener);
            }

            // The window's layout attributes are changed in place before show, so the
            // DialogAnimation style is used when the window appears and disappears.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            return dialog;
        }

        /**
         * Creates a {@link RMONDialog} with the arguments supplied to this builder
         * and shows the dialog.
         */
        public RMONDialog show() {
            final RMONDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
