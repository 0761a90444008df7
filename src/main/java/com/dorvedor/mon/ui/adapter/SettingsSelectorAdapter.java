/*
 * Settings row showing a title and a float value rounded to one decimal. A tap reports the row
 * position to an item click listener, while the float listener and picker values are kept for the
 * code that handles that tap.
 */
package com.dorvedor.mon.ui.adapter;

import android.content.Context;
import android.view.View;

import com.dorvedor.mon.ui.tools.PickerValues;

public class SettingsSelectorAdapter extends SettingsAdapter {
    private final ItemClickListener itemClickListener;
    private final UpdateFloatValueListener updateFloatValueListener;
    private final PickerValues pickerValues;
    /**
     * Integer.MIN_VALUE or NaN here means no value, and the row shows a dash instead.
     */
    private float value;

    protected SettingsSelectorAdapter(float value, PickerValues pickerValues, ItemClickListener itemClickListener, UpdateFloatValueListener updateFloatValueListener){
        this.value = value;
        this.pickerValues = pickerValues;
        this.itemClickListener = itemClickListener;
        this.updateFloatValueListener = updateFloatValueListener;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public PickerValues getPickerValues() {
        return pickerValues;
    }

    public UpdateFloatValueListener getUpdateFloatValueListener() {
        return updateFloatValueListener;
    }

    @Override
    public void onBindViewHolder(CurrentSettingsListAdapter.ViewHolder holder, final int position, Context context) {
        CurrentSettingsListAdapter.SelectorViewHolder viewHolder = (CurrentSettingsListAdapter.SelectorViewHolder) holder;
        viewHolder.field.setText(textId);
        if (value != Integer.MIN_VALUE && !Float.isNaN(value)) {
            // One decimal place in the default locale: 12.34 is shown as 12.3, and 7 as 7.0.
            viewHolder.value.setText(String.format("%.1f", value));
        } else {
            viewHolder.value.setText("-");
        }
        viewHolder.value.setContentDescription(context.getResources().getString(textId));

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at this bind, so it stays correct only until the
                // row is rebound elsewhere.
                itemClickListener.onItemClick(position);
            }
        });
    }
}
