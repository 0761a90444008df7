/*
 * Settings fragment for the device's current values. It starts unedited, fills its entry from the
 * shared settings response, and enables the apply button only while edits are pending. Applying
 * hands the entry to the host's onSendToDevice. After a successful send, the chosen pressure unit
 * is saved to preferences and the fragment returns to the unedited state.
 */
package com.dorvedor.mon.ui.section.hme;

import android.os.Bundle;

import com.dorvedor.mon.model.manager.TherapyModeSettings;
import com.dorvedor.mon.model.therapy.TherapySettings;
import com.dorvedor.mon.ui.listener.UICallback;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.utils.preferences.AppPreferences;

public class RMONHmeCurrentSettingsFragment extends RMONHmeBaseSettingsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEdited = false;
    }

    @Override
    void setupData() {
        // Reads TherapyModeSettings.settingsResponse, which the host activity fills and updates as
        // settings responses arrive.
        settingsEntry = new TherapySettings(TherapyModeSettings.getInstance().settingsResponse);
        updateToolbar();
    }

    @Override
    void onClickApplyChangesButton() {
        hmeBaseFragmentListener.onSendToDevice(settingsEntry, new UICallback() {
            @Override
            public void execute() {

                AppPreferences preferences = AppPreferences.getAppInstance();
                // Stores the unit by enum name, the form the activity reads back with
                // PressureUnits.valueOf.
                preferences.putString("com.dorvedor.mon.app.preferences.pressure_unit", settingsEntry.pressureUnits.name());
                isEdited = false;
                updateToolbar();
            }
        });
    }

    @Override
    void switchMode(boolean isEdit) {
        isEdited = isEdit;
        updateToolbar();
    }

    @Override
    void updateToolbar() {
        applyChanges.setEnabled(isEdited);
        // The disabled state is also shown by changing the button's alpha.
        UiUtils.setAlphaView(applyChanges, isEdited);
    }

}
