/*
 * Defines one row of a settings list and static factories that build each kind of row. Each
 * factory creates the matching subclass, then sets its layout type and title string resource so
 * the list can choose a view holder. Each subclass's onBindViewHolder later casts the holder it
 * receives, so the layout type and the holder kind must agree.
 */
package com.dorvedor.mon.ui.adapter;

import android.content.Context;

import com.dorvedor.mon.ui.tools.PickerValues;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
public abstract class SettingsAdapter {
    /**
     * The factories set this, and it decides which view holder the row is bound to.
     */
    protected LayoutType layoutType;
    /**
     * String resource id used for the row title and, in most subclasses, as the accessibility
     * description.
     */
    protected int textId;
    protected boolean visible = true;

    public interface UpdateIntValueListener {
        void onUpdateValue(int newValue);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface UpdateBooleanValueListener {
        void onUpdateValue(boolean newValue);
    }

    public interface UpdateFloatValueListener {
        void onUpdateValue(float newValue);
    }

    public interface ClickListener {
        void onClick();
    }

    public enum LayoutType {
        HEADER, FIELD, SPINNER, SELECTOR, BUTTON, SWITCH
    }

    /**
     * spinnerSelected is the index into values shown as selected when the row is first bound.
     */
    public static SettingsAdapter createSpinnerEntry(int textId, String[] values, int spinnerSelected, UpdateIntValueListener updateValueListener) {
        SettingsSpinnerAdapter settings = new SettingsSpinnerAdapter(values, spinnerSelected, updateValueListener);
        settings.setLayoutType(LayoutType.SPINNER);
        settings.setTextId(textId);

        return settings;
    }

    /**
     * Taps on the row go to itemClickListener with the row position; updateValueListener is stored
     * for whoever handles that tap, and value is the number first shown.
     */
    public static SettingsAdapter createSelectorEntry(int textId, float value, PickerValues pickerValues, ItemClickListener itemClickListener, UpdateFloatValueListener updateValueListener) {
        SettingsSelectorAdapter settings = new SettingsSelectorAdapter(value, pickerValues, itemClickListener, updateValueListener);
        settings.setLayoutType(LayoutType.SELECTOR);
        settings.setTextId(textId);

        return settings;
    }

    public static SettingsAdapter createHeaderEntry(int textId) {
        SettingsAdapter settings = new SettingsHeaderAdapter();
        settings.setLayoutType(LayoutType.HEADER);
        settings.setTextId(textId);

        return settings;
    }

    public static SettingsAdapter createFieldEntry(int textId, String value, ClickListener clickListener) {
        SettingsFieldAdapter settings = new SettingsFieldAdapter(value, clickListener);
        settings.setLayoutType(LayoutType.FIELD);
        settings.setTextId(textId);

        return settings;
    }

    public static SettingsAdapter createButtonEntry(int textId, ClickListener clickListener) {
        SettingsButtonAdapter settings = new SettingsButtonAdapter(clickListener);
        settings.setLayoutType(LayoutType.BUTTON);
        settings.setTextId(textId);

        return settings;
    }

    public static SettingsAdapter createSwitchCompactEntry(int textId, boolean isChecked, UpdateBooleanValueListener switchListener) {
        SettingsSwitchAdapter settings = new SettingsSwitchAdapter(isChecked, switchListener);
        settings.setLayoutType(LayoutType.SWITCH);
        settings.setTextId(textId);

        return settings;
    }

//  ABSTRACT
    public abstract void onBindViewHolder(CurrentSettingsListAdapter.ViewHolder holder, int position, Context context);
}
