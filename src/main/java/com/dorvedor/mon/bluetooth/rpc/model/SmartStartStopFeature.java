/*
 * Holds the smart start and smart stop toggles read from JSON and exposes them as two switch rows
 * for the comfort-settings screen. Lombok supplies an all-field constructor, an empty one,
 * accessors and equality.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.Toggle;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.model.ComfortSettingRow;
import com.dorvedor.mon.ui.sleep.RMONComfortSettingsFragment;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@lombok.Data
public class SmartStartStopFeature implements PatientComfortSettings {
    @SerializedName("SmartStart")
    private Toggle smartStart;

    @SerializedName("SmartStop")
    private Toggle smartStop;

    /**
     * Titles and info texts come from the activity's string resources, so the activity must be
     * non-null; the listener is not used here.
     */
    @Override
    public List<ComfortSettingRow> getComfortSettingsRows(final BaseActivity activity, final RMONComfortSettingsFragment.OnFragmentInteractionListener interactionListener) {
        final String rampEnableRowTitle = activity.getResources().getString(R.string.comfort_settings_smart_start);
        final String rampDurationRowTitle = activity.getResources().getString(R.string.comfort_settings_smart_stop);

        final String rampEnableInfoButtonText = activity.getResources().getString(R.string.comfort_settings_smart_start_info);
        final String rampDurationInfoButtonText = activity.getResources().getString(R.string.comfort_settings_smart_stop_info);

        // Each row carries the current toggle, which is null after the empty constructor, along
        // with its own switch view ID and info text.
        ComfortSettingRow smartStartEnableRow = new ComfortSettingRow(rampEnableRowTitle, 3, ComfortSettingRow.ControlType.ITEM_TYPE_SWITCH, getSmartStart(), R.id.therapy_smart_start_switch, rampEnableInfoButtonText, true, "", null);
        ComfortSettingRow smartStopDuration = new ComfortSettingRow(rampDurationRowTitle, 4, ComfortSettingRow.ControlType.ITEM_TYPE_SWITCH, getSmartStop(), R.id.therapy_smart_stop_switch, rampDurationInfoButtonText, true, "", null);

        // Arrays.asList gives a fixed-size list, so callers cannot add or remove rows; the smart
        // start row comes first.
        return Arrays.asList(smartStartEnableRow, smartStopDuration);
    }
}
