/*
 * Settings row showing a title and a text value, forwarding taps on the row to a click listener.
 */
package com.dorvedor.mon.ui.adapter;

import android.content.Context;
import android.view.View;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public class SettingsFieldAdapter extends SettingsAdapter {
    private String value;
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setValue(String value){
        this.value = value;
    }

    protected SettingsFieldAdapter(String value, ClickListener clickListener) {
        this.value = value;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(CurrentSettingsListAdapter.ViewHolder holder, int position, Context context) {
        // Uses the same selector holder as the numeric selector row, so both share a layout with a
        // title view and a value view.
        CurrentSettingsListAdapter.SelectorViewHolder viewHolder = (CurrentSettingsListAdapter.SelectorViewHolder) holder;
        viewHolder.field.setText(textId);
        viewHolder.value.setText(value);
        // The value view is described by the title text, not by the value itself.
        viewHolder.value.setContentDescription(context.getResources().getString(textId));

        // setValue changes only the stored text, which reaches the screen on the next bind; the
        // listener, by contrast, is read at tap time.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick();
            }
        });
    }
}
