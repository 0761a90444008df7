/*
 * Builds RMONDialogFragment instances for confirmations, errors, info, progress, toasts and choice
 * lists. Each factory method chains a DialogFragmentBuilder, which resolves string ids against the
 * application context when the builder method is called. The builder writes style, texts, image,
 * flags, items and picker data into an arguments Bundle under fixed keys. Listeners are not put in
 * the bundle; build hands them to the fragment through setters. The presets pick a style and icon,
 * and two of them log their message through AppLogger before building.
 */
package com.dorvedor.mon.ui.tools;

import android.content.Context;
import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.RampSetting;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.utils.log.AppLogger;

public class RMONDialogFragmentFactory {

    /**
     * Two-button confirmation with the message in the second message slot. Each button gets its
     * own listener, and either listener may be null.
     */
    public static RMONDialogFragment confirmationDialog(int messageId, int positiveButtonTextId, RMONDialogFragment.OnClickDialogButton positiveListener, int negativeButtonTextId, RMONDialogFragment.OnClickDialogButton negativeListener) {
        return new DialogFragmentBuilder()
                .withStyle(R.style.ConfirmationDialogStyle)
                .withMessage2(messageId)
                .withPositiveButton(positiveButtonTextId)
                .withPositiveListener(positiveListener)
                .withNegativeButton(negativeButtonTextId)
                .withNegativeListener(negativeListener)
                .build();
    }

    /**
     * Single-button variant. No negative button text is set.
     */
    public static RMONDialogFragment confirmationDialog(int messageId, int positiveButtonTextId, RMONDialogFragment.OnClickDialogButton positiveListener) {
        return new DialogFragmentBuilder()
                .withStyle(R.style.ConfirmationDialogStyle)
                .withMessage2(messageId)
                .withPositiveButton(positiveButtonTextId)
                .withPositiveListener(positiveListener)
                .build();
    }

    /**
     * The caller chooses the theme and icon. The only button is OK, and no listener is attached to
     * it.
     */
    public static RMONDialogFragment errorDialog(int themeId, int imageId, String message) {
        return new DialogFragmentBuilder()
                .withStyle(themeId)
                .withImageResource(imageId)
                .withMessage2(message)
                .withPositiveButton(R.string.ok)
                .build();
    }

    /**
     * Two message lines, both taken from resources, in the light error style with an OK button.
     */
    public static RMONDialogFragment infoDialog(int message1Id, int message2Id) {
        return new DialogFragmentBuilder()
                .withStyle(R.style.LightDialogErrorStyle)
                .withMessage1(message1Id)
                .withMessage2(message2Id)
                .withPositiveButton(R.string.ok)
                .build();
    }

    /**
     * Same as the previous method, but the second line is passed as text.
     */
    public static RMONDialogFragment infoDialog(int message1Id, String message2) {
        return new DialogFragmentBuilder()
                .withStyle(R.style.LightDialogErrorStyle)
                .withMessage1(message1Id)
                .withMessage2(message2)
                .withPositiveButton(R.string.ok)
                .build();
    }

    /**
     * No buttons are set, so the dialog shows only a progress bar and the message.
     */
    public static RMONDialogFragment progressDialog(int messageId) {
        return new DialogFragmentBuilder()
                .withStyle(R.style.ToastDialog)
                .withProgressBar(true)
                .withMessage2(messageId)
                .build();
    }

    /**
     * Marked as a toast through the toast_type key. No buttons are set.
     */
    public static RMONDialogFragment toastDialog(int messageId, int imageId) {
        return new DialogFragmentBuilder()
                .withStyle(R.style.ToastDialog)
                .withImageResource(imageId)
                .withMessage2(messageId)
                .isToast(true)
                .build();
    }


    /* PRESETS */
    public static RMONDialogFragment notChargingDialog() {
        // Logs the message under the Dialog category, then shows it with the charging icon in the
        // dark list style.
        AppLogger.logEvent(AppLogger.LogCategory.Dialog, RMONApplication.getInstance().getString(R.string.sleep_not_charging_dialog));
        return errorDialog(R.style.DarkDialogListStyle, R.drawable.sleep_charge_device_icon, RMONApplication.getInstance().getString(R.string.sleep_not_charging_dialog));
    }

    /**
     * The message is logged and then shown as given, with the device error icon.
     */
    public static RMONDialogFragment fgConnectionErrorDialog(String message) {
        AppLogger.logEvent(AppLogger.LogCategory.Dialog, message);
        return errorDialog(R.style.LightDialogErrorStyle, R.drawable.device_error_icon, message);
    }

    /**
     * Like fgConnectionErrorDialog, but with the cloud alert icon and no logging.
     */
    public static RMONDialogFragment generalErrorDialog(String message) {
        return errorDialog(R.style.LightDialogErrorStyle, R.drawable.alert_cloud_error, message);
    }

    /**
     * Items come from RampSetting.knownValues, and selectedItem is an index into that array.
     */
    public static RMONDialogFragment rampTimeValuesDialog(int themeId, int selectedItem, RMONDialogFragment.OnItemSelectedListener listener) {
        RMONApplication application = RMONApplication.getInstance();
        return singleChoiceDialog(themeId, RMONApplication.getInstance().getString(R.string.therapy_ramp_label), selectedItem,
                RampSetting.knownValues(application), listener);
    }

    /**
     * The PickerValues object is serialized into the arguments whole rather than turned into
     * strings here.
     */
    public static RMONDialogFragment numberPickerDialog(int themeId, String title, int selectedItem, PickerValues pickerData,
                                                        RMONDialogFragment.OnItemSelectedListener listener) {
        return new DialogFragmentBuilder()
                .withStyle(themeId)
                .withTitle(title)
                .withSelectedItem(selectedItem)
                .withPickerValues(pickerData)
                .withItemSelectedListener(listener)
                .withPositiveButton(R.string.ok)
                .withNegativeButton(R.string.cancel)
                .build();
    }


    /**
     * selectedItem indexes into items. The dialog has OK and Cancel buttons, and the choice is
     * reported through the listener.
     */
    public static RMONDialogFragment singleChoiceDialog(int themeId, String title, int selectedItem, String[] items,
                                                        RMONDialogFragment.OnItemSelectedListener listener) {
        return new DialogFragmentBuilder()
                .withStyle(themeId)
                .withTitle(title)
                .withSelectedItem(selectedItem)
                .withItems(items)
                .withItemSelectedListener(listener)
                .withPositiveButton(R.string.ok)
                .withNegativeButton(R.string.cancel)
                .build();
    }

    /**
     * Collects the options for one dialog. Its constructor is private, so only the factory methods
     * create builders.
     */
    static class DialogFragmentBuilder {
        /**
         * Application context, so resolving strings does not depend on any activity.
         */
        final Context appContext;

        /**
         * Passed to the fragment as-is in build, so each key written here must match one the
         * fragment looks up.
         */
        Bundle args;
        /**
         * Listeners are kept in fields rather than the bundle, and build sets them on the fragment
         * directly.
         */
        private RMONDialogFragment.OnItemSelectedListener itemSelectedListener;
        private RMONDialogFragment.OnClickDialogButton positiveListener;
        private RMONDialogFragment.OnClickDialogButton negativeListener;

        private DialogFragmentBuilder() {
            args = new Bundle();
            appContext = RMONApplication.getInstance();
        }

        public DialogFragmentBuilder withStyle(int theme) {
            args.putInt("com.dorvedor.mon.ui.fragment.dialog.theme", theme);
            return this;
        }

        /**
         * Resolves the id right away against the application context. The other int overloads and
         * both button methods do the same.
         */
        public DialogFragmentBuilder withMessage1(int resourceId) {
            return withMessage1(appContext.getString(resourceId));
        }

        public DialogFragmentBuilder withMessage1(String message1) {
            args.putString("com.dorvedor.mon.ui.fragment.dialog.msg1", message1);
            return this;
        }

        public DialogFragmentBuilder withMessage2(int resourceId) {
            return withMessage2(appContext.getString(resourceId));
        }

        public DialogFragmentBuilder withMessage2(String message2) {
            args.putString("com.dorvedor.mon.ui.fragment.dialog.msg2", message2);
            return this;
        }

        /**
         * Only the label is stored here. The click handler comes from withPositiveListener.
         */
        public DialogFragmentBuilder withPositiveButton(int resourceId) {
            args.putString("com.dorvedor.mon.ui.fragment.dialog.button_positive", appContext.getString(resourceId));
            return this;
        }

        public DialogFragmentBuilder withNegativeButton(int resourceId) {
            args.putString("com.dorvedor.mon.ui.fragment.dialog.button_negative", appContext.getString(resourceId));
            return this;
        }

        public DialogFragmentBuilder withPositiveListener(RMONDialogFragment.OnClickDialogButton positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public DialogFragmentBuilder withNegativeListener(RMONDialogFragment.OnClickDialogButton negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public DialogFragmentBuilder withImageResource(int imageResource) {
            args.putInt("com.dorvedor.mon.ui.fragment.dialog.image", imageResource);
            return this;
        }

        public DialogFragmentBuilder withProgressBar(boolean visible) {
            args.putBoolean("com.dorvedor.mon.ui.fragment.dialog.progress_bar", visible);
            return this;
        }

        /**
         * Stored with putSerializable, which works because String is Serializable.
         */
        public DialogFragmentBuilder withTitle(String title) {
            args.putSerializable("com.dorvedor.mon.ui.fragment.dialog.title", title);
            return this;
        }

        public DialogFragmentBuilder withSelectedItem(int itemIndex) {
            args.putInt("com.dorvedor.mon.ui.fragment.dialog.item_selected", itemIndex);
            return this;
        }

        public DialogFragmentBuilder withItems(String[] items) {
            args.putStringArray("com.dorvedor.mon.ui.fragment.dialog.items", items);
            return this;
        }

        public DialogFragmentBuilder withPickerValues(PickerValues pickerData) {
            args.putSerializable("com.dorvedor.mon.ui.fragment.dialog.picker_values", pickerData);
            return this;
        }

        public DialogFragmentBuilder isToast(boolean isToast) {
            args.putBoolean("com.dorvedor.mon.ui.fragment.dialog.toast_type", isToast);
            return this;
        }

        public DialogFragmentBuilder withItemSelectedListener(RMONDialogFragment.OnItemSelectedListener listener) {
            this.itemSelectedListener = listener;
            return this;
        }

        /**
         * The fragment receives this builder's Bundle itself, so any with* call made after build
         * would change the arguments of the dialog already built.
         */
        public RMONDialogFragment build() {
            RMONDialogFragment fragment = new RMONDialogFragment();
            fragment.setArguments(args);
            fragment.setItemSelectedListener(itemSelectedListener);
            fragment.setPositiveListener(positiveListener);
            fragment.setNegativeListener(negativeListener);

            return fragment;
        }
    }
}
