/*
 * Builds an RMONDialog from values stored under the string keys below in the fragment's arguments,
 * and connects its buttons to listeners held in fields. The positive button first reports the
 * current choice to the item-selected listener, then calls the positive listener. The choice
 * starts at ITEM_SELECTED and is updated by the single-choice list or number picker. Showing and
 * dismissing are posted to the UI thread and only go ahead while the BaseActivity reports it can
 * commit. The dismiss listener is never null: it defaults to a no-op, is taken from the activity
 * when that activity implements OnDismissListener, and goes back to the no-op on detach.
 */
package com.dorvedor.mon.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseNewConnectionActivity.ConnectionWorkflowListener;
import com.dorvedor.mon.ui.tools.PickerValues;
import com.dorvedor.mon.ui.view.RMONDialog;
import com.dorvedor.mon.ui.view.RMONDialog.Builder;

/*
 * This class glues up our custom RMONDialog with
 * a DialogFragment.
 */
public class RMONDialogFragment extends DialogFragment {
    /**
     * Argument keys read by onCreateDialog, getMessage and isToastType. DIALOG_TAG is the default
     * fragment tag used by show(BaseActivity).
     */
    public static final String BUTTON_NEGATIVE = "com.dorvedor.mon.ui.fragment.dialog.button_negative";
    public static final String BUTTON_POSITIVE = "com.dorvedor.mon.ui.fragment.dialog.button_positive";
    public static final String DIALOG_TAG = "com.dorvedor.mon.ui.fragment.dialog.tag";
    public static final String IMAGE = "com.dorvedor.mon.ui.fragment.dialog.image";
    public static final String ITEMS = "com.dorvedor.mon.ui.fragment.dialog.items";
    public static final String ITEM_SELECTED = "com.dorvedor.mon.ui.fragment.dialog.item_selected";
    public static final String MSG1 = "com.dorvedor.mon.ui.fragment.dialog.msg1";
    public static final String MSG2 = "com.dorvedor.mon.ui.fragment.dialog.msg2";
    public static final String PICKER_VALUES = "com.dorvedor.mon.ui.fragment.dialog.picker_values";
    public static final String PROGRESS_BAR = "com.dorvedor.mon.ui.fragment.dialog.progress_bar";
    public static final String STYLE = "com.dorvedor.mon.ui.fragment.dialog.theme";
    public static final String TITLE = "com.dorvedor.mon.ui.fragment.dialog.title";
    public static final String TOAST_TYPE = "com.dorvedor.mon.ui.fragment.dialog.toast_type";
    /**
     * A placeholder listener, so onDismiss can always call onDismissListener without a null check.
     */
    private static final OnDismissListener DO_NOTHING_ON_DISMISS = new OnDismissListener() {
        @Override
        public final void onDismiss(DialogInterface dialog) {
        }
    };
    /**
     * Applied to the fragment in setDialogCancelable and to the built dialog in onCreateDialog.
     * The default false makes dialogs non-cancelable unless asked.
     */
    private boolean cancelable = false;
    private OnItemSelectedListener itemSelectedListener;
    private OnDismissListener onDismissListener = DO_NOTHING_ON_DISMISS;
    private OnClickDialogButton positiveListener;
    private OnClickDialogButton negativeListener;
    /**
     * Holds the choice between creation and the positive click. Picker and list callbacks
     * overwrite it, and the positive handler reads it.
     */
    private int positionSelected;
    private boolean recoverableErrorDialog = false;

    public RMONDialogFragment() {
        new StringBuilder().append(RMONDialogFragment.class.getSimpleName()).append(" newInstance");
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setPositiveListener(OnClickDialogButton listener) {
        positiveListener = listener;
    }

    public OnClickDialogButton getPositiveListener() { return positiveListener; }

    public void setNegativeListener(OnClickDialogButton listener) {
        negativeListener = listener;
    }

    public OnClickDialogButton getNegativeListener() { return negativeListener; }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public boolean isRecoverableErrorDialog() {
        return recoverableErrorDialog;
    }

    /**
     * Use this method to set this Dialog as an error who ask the user to recover in a fixable issue.
     */
    public void setRecoverableErrorDialog(boolean enabled) {
        this.recoverableErrorDialog = enabled;
    }

    public String getMessage() {
        // Unlike onCreateDialog and isToastType, this tolerates a fragment created without
        // arguments.
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(MSG2);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is used without a null check, so the fragment must be given arguments
        // before it is shown.
        int style = getArguments().getInt(STYLE, 0);
        String title = getArguments().getString(TITLE);
        String msg1 = getArguments().getString(MSG1);
        int imageResource = getArguments().getInt(IMAGE, 0);
        boolean isProgressBar = getArguments().getBoolean(PROGRESS_BAR, false);
        String msg2 = getArguments().getString(MSG2);
        String positiveButton = getArguments().getString(BUTTON_POSITIVE);
        String negativeButton = getArguments().getString(BUTTON_NEGATIVE);
        String[] items = getArguments().getStringArray(ITEMS);
        PickerValues pickerValues = (PickerValues) getArguments().getSerializable(PICKER_VALUES);
        int selectedItem = getArguments().getInt(ITEM_SELECTED, 0);
        positionSelected = selectedItem;

        Builder builder = new Builder(getActivity(), style, android.R.style.Theme_Translucent_NoTitleBar);
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg1 != null) {
            builder.setMessage1(msg1);
        }
        if (imageResource != 0) {
            builder.setImageMessage(imageResource);
        }
        builder.setUseProgressBar(isProgressBar);
        if (msg2 != null) {
            builder.setMessage2(msg2);
        }
        if (positiveButton != null) {
            // The listener fields are read at click time, so a positive listener set after
            // creation still takes effect.
            builder.setPositiveButton(positiveButton, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(positionSelected);
                    }
                    if (positiveListener != null) {
                        positiveListener.onClick();
                    }
                }
            });
        }
        if (negativeButton != null) {
            // The negative listener is passed when the dialog is built, so it must be set before
            // the dialog is created. A null value here still gives the button.
            builder.setNegativeButton(negativeButton, negativeListener);
        }
        // A list or picker is only added when an item-selected listener is already set, since only
        // that listener ever sees the choice.
        if (items != null && itemSelectedListener != null) {
            builder.setSingleChoiceItems(items, selectedItem, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positionSelected = which;
                }
            });
        }
        if (pickerValues != null && itemSelectedListener != null) {
            builder.setNumberPicker(pickerValues, selectedItem, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positionSelected = which;
                }
            });
        }

        RMONDialog alertDialog = builder.create();
        // Without this the cancelable flag would only reach the fragment and not the dialog window
        // itself.
        alertDialog.setCancelable(cancelable);
        return alertDialog;
    }

    // Whether this dialog should be shown as a toast
    public boolean isToastType() {
        return getArguments().getBoolean(TOAST_TYPE, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDismissListener) {
            // This replaces any listener given through setOnDismissListener before attach, and
            // onDetach then drops it again.
            onDismissListener = (OnDismissListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onDismissListener = DO_NOTHING_ON_DISMISS;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onDismissListener.onDismiss(dialog);
    }

    public RMONDialogFragment setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        setCancelable(cancelable);
        return this;
    }

    public RMONDialogFragment show(BaseActivity activity) {
        return show(activity, DIALOG_TAG);
    }

    @Override
    public void dismiss() {
        if (getActivity() == null) return;
        // The dismissal is posted, and getActivity is checked again in the runnable because the
        // fragment may detach in between. If the activity cannot commit, the dialog simply stays
        // open.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // The host activity must be a BaseActivity, or this cast fails.
                if (((BaseActivity) getActivity()).isAvailableToCommit()) {
                    RMONDialogFragment.super.dismiss();
                }
            }
        });
    }

    public RMONDialogFragment show(final BaseActivity baseActivity, final String tag) {
        if (baseActivity == null) {
            return this;
        }
        // This returns this right away for chaining. runOnUiThread runs the runnable at once when
        // already on the UI thread and posts it otherwise.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseActivity == null) return;
                if (baseActivity.isAvailableToCommit()) {
                    RMONDialogFragment.this.show(baseActivity.getSupportFragmentManager(), tag);
                }
            }
        });
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any dialog already under the same tag is dismissed first, which requires it to be a
        // DialogFragment. The pending transactions are then run so that removal happens before the
        // new dialog is added.
        Fragment oldFragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        if (oldFragment != null) {
            ((DialogFragment) oldFragment).dismiss();
        }
        manager.executePendingTransactions();
        // Adding to the back stack lets the back key pop the dialog, and super.show commits the
        // transaction.
        transaction.addToBackStack(null);
        super.show(transaction, tag);
    }

    public static AlertDialog createConnectingDialog(final ConnectionWorkflowListener workflowListener, Context context, String deviceName) {
        // The only button is labelled cancel. It tells the IPC side to disconnect and then ends
        // the workflow, and the dialog can't be dismissed any other way.
        return new AlertDialog.Builder(context).setTitle(context.getString(R.string.connecting)).setMessage(context.getString(R.string.connecting_device) + " " + deviceName).setCancelable(false).setPositiveButton(context.getString(R.string.cancel), new OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                IpcManager.sendCommand(IpcCommand.DISCONNECT);
                workflowListener.onConnectionFinished();
            }
        }).create();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int i);
    }

    /**
     * Adapts the two-argument DialogInterface callback to a no-argument onClick. This lets the
     * same object serve as the positive listener, called directly, and the negative listener,
     * passed to the builder.
     */
    public static abstract class OnClickDialogButton implements OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onClick();
        }

        public abstract void onClick();
    }
}
