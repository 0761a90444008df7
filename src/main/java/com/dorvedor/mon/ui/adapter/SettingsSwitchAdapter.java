/*
 * Settings row with an on/off switch. Binding stores the holder's switch, sets it from the stored
 * state and attaches a change listener. Real changes update the stored state and reach the boolean
 * listener 250 ms later on the current looper, while updateValueSelected changes the state from
 * code and notifies at once.
 */
package com.dorvedor.mon.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;

import com.dorvedor.mon.ui.view.RMONSwitchCompat;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@EqualsAndHashCode(callSuper = true)
public class SettingsSwitchAdapter extends SettingsAdapter {
    @Setter
    private UpdateBooleanValueListener updateBooleanValueListener;
    /**
     * Last known checked state, kept across rebinding and compared against each switch event.
     */
    private boolean switchChecked;
    @Setter
    private RMONSwitchCompat switchCompat;

    protected SettingsSwitchAdapter(boolean switchChecked, UpdateBooleanValueListener updateBooleanValueListener) {
        this.switchChecked = switchChecked;
        this.updateBooleanValueListener = updateBooleanValueListener;
    }

    public void setSwitchChecked(boolean switchChecked) {
        this.switchChecked = switchChecked;
    }

    @Override
    public void onBindViewHolder(CurrentSettingsListAdapter.ViewHolder holder, int position, Context context) {
        CurrentSettingsListAdapter.SwitchCompactViewHolder viewHolder = (CurrentSettingsListAdapter.SwitchCompactViewHolder) holder;
        viewHolder.field.setText(textId);
        viewHolder.switchCompact.setContentDescription(context.getResources().getString(textId));
        switchCompat = viewHolder.switchCompact;

        onBinderSwitchViewHolder();
    }

    private void onBinderSwitchViewHolder() {
        switchCompat.setCheckedProgrammatically(switchChecked);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change from the stored state counts, so an event repeating the stored
                // value is dropped.
                if (switchChecked != isChecked) {
                    switchChecked = isChecked;
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field when the delay ends, so toggling on then off within
                            // 250 ms delivers false twice rather than true then false.
                            updateBooleanValueListener.onUpdateValue(switchChecked);
                        }
                    }, 250);
                }
            }
        });
    }

    public void updateValueSelected(boolean isChecked) {
        this.switchChecked = isChecked;
        // Before the first bind, only the stored state changes and the listener is not called.
        if (switchCompat == null) return;

        switchCompat.setCheckedProgrammatically(switchChecked);

        updateBooleanValueListener.onUpdateValue(isChecked);
    }
}
