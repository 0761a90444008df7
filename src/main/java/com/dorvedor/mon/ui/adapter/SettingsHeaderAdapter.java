/*
 * Settings row that only shows a section title; it attaches no listener and sets no content
 * description.
 */
package com.dorvedor.mon.ui.adapter;

import android.content.Context;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
public class SettingsHeaderAdapter extends SettingsAdapter {

    protected SettingsHeaderAdapter() {
    }

    @Override
    public void onBindViewHolder(CurrentSettingsListAdapter.ViewHolder holder, int position, Context context) {
        holder.field.setText(textId);
    }
}
