/*
 * Contract for serializable settings objects that turn their values into comfort-setting rows,
 * given an activity for resources and an interaction listener.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.model.ComfortSettingRow;
import com.dorvedor.mon.ui.sleep.RMONComfortSettingsFragment;

import java.io.Serializable;
import java.util.List;

public interface PatientComfortSettings extends Serializable {
    List<ComfortSettingRow> getComfortSettingsRows(BaseActivity activity, RMONComfortSettingsFragment.OnFragmentInteractionListener interactionListener);
}
