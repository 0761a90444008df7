/*
 * Settings row that shows a title and forwards taps on the whole row to a click listener.
 */
package com.dorvedor.mon.ui.adapter;

import android.content.Context;
import android.view.View;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public class SettingsButtonAdapter extends SettingsAdapter {
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected SettingsButtonAdapter(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(CurrentSettingsListAdapter.ViewHolder holder, int position, Context context) {
        // The holder must be a title holder; binding this row to any other kind of holder fails
        // with a ClassCastException.
        CurrentSettingsListAdapter.TitleViewHolder viewHolder = (CurrentSettingsListAdapter.TitleViewHolder) holder;
        viewHolder.field.setText(textId);
        viewHolder.field.setContentDescription(context.getResources().getString(textId));

        // The field is read at tap time, so a listener set through setClickListener after binding
        // still takes effect.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick();
            }
        });
    }
}
