/*
 * Shows patient comfort settings from a ComfortSettingRow list that the constructor sorts. Each
 * row's control type ordinal is its view type, mapped to either a switch holder or a selector
 * holder. Switch changes reach the listener by the row's setting object: EPR directly, or a Toggle
 * matched by its label against the smart start and smart stop strings. Selector rows open a dialog
 * through the row's own click listener, and the adapter keeps the last dialog so it can be
 * dismissed when a row is bound disabled.
 */
package com.dorvedor.mon.ui.sleep;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.Toggle;
import com.dorvedor.mon.bluetooth.rpc.model.EprFeature;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.model.ComfortSettingRow;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.ui.view.RMONSwitchCompat;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientComfortSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts empty so a null constructor argument gives zero items. A passed list is kept by
     * reference and sorted in place, so the caller's list is reordered too.
     */
    List<ComfortSettingRow> featureSettingsList = new ArrayList<>();
    private RMONComfortSettingsFragment.OnFragmentInteractionListener listener;
    /**
     * The last dialog returned by a selector row's click listener; it may be null.
     */
    private RMONDialogFragment selectionDialog;

    public class SwitchViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout settingsRow;
        private TextView settingsInfo;
        private TextView settingsLabel;
        private RMONSwitchCompat settingsSwitch;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            this.settingsRow = (LinearLayout) itemView.findViewById(R.id.therapy_patient_settings_row);
            this.settingsLabel = (TextView) itemView.findViewById(R.id.therapy_patient_settings_label);
            this.settingsSwitch = (RMONSwitchCompat) itemView.findViewById(R.id.therapy_patient_settings_switch);
            this.settingsInfo = (TextView) itemView.findViewById(R.id.therapy_patient_settings_info);
        }
    }

    public class SpinnerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout settingsRow;
        private TextView settingsInfo;
        private TextView settingsLabel;
        private TextView settingsValue;

        public SpinnerViewHolder(View itemView) {
            super(itemView);
            this.settingsRow = (LinearLayout) itemView.findViewById(R.id.therapy_patient_settings_row);
            this.settingsLabel = (TextView) itemView.findViewById(R.id.therapy_patient_settings_label);
            this.settingsValue = (TextView) itemView.findViewById(R.id.therapy_patient_settings_value);
            this.settingsInfo = (TextView) itemView.findViewById(R.id.therapy_patient_settings_info);
        }

        /**
         * Disabling turns off clicks on the row and the value view, and dims all three texts
         * through setAlphaView.
         */
        public void setEnabled(boolean enable) {
            this.settingsRow.setEnabled(enable);
            this.settingsValue.setEnabled(enable);
            UiUtils.setAlphaView(this.settingsLabel, enable);
            UiUtils.setAlphaView(this.settingsValue, enable);
            UiUtils.setAlphaView(this.settingsInfo, enable);
        }
    }

    public PatientComfortSettingsAdapter(Context context, List<ComfortSettingRow> featureSettingsList, RMONComfortSettingsFragment.OnFragmentInteractionListener listener) {
        this.context = context;
        this.listener = listener;
        if (featureSettingsList != null) {
            this.featureSettingsList = featureSettingsList;
            Collections.sort(this.featureSettingsList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        // This works because getItemViewType returns the control type ordinal, which fromType maps
        // back to a ControlType.
        switch (ComfortSettingRow.ControlType.fromType(viewType)) {
            case ITEM_TYPE_SWITCH:
                return new SwitchViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_patient_settings_switch, viewGroup, false));
            case ITEM_TYPE_SPINNER:
                return new SpinnerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_patient_settings_selector, viewGroup, false));
            // An unknown type yields a null holder, which onBindViewHolder skips.
            default:
                AppLogger.logEvent(AppLogger.LogCategory.UserAction, "PatientComfortSettingsAdapter: No view type defined for " + viewType);
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Nothing is bound when the holder is null or the list is empty.
        if (viewHolder == null || this.featureSettingsList.isEmpty()) {
            return;
        }
        switch (ComfortSettingRow.ControlType.fromType(getItemViewType(position))) {
            case ITEM_TYPE_SWITCH:
                onBinderSwitchViewHolder((SwitchViewHolder) viewHolder, position);
                return;
            case ITEM_TYPE_SPINNER:
                onBinderSpinnerViewHolder((SpinnerViewHolder) viewHolder, position);
                return;
            default:
                return;
        }
    }

    public void onBinderSpinnerViewHolder(final SpinnerViewHolder viewHolder, final int position) {
        // The value view takes the row's resource ID in place of its layout ID.
        viewHolder.settingsValue.setId(this.featureSettingsList.get(position).getResourceId());
        viewHolder.settingsLabel.setText(this.featureSettingsList.get(position).getSettingsLabel());
        viewHolder.settingsValue.setText(this.featureSettingsList.get(position).getSettingsValue());
        viewHolder.settingsInfo.setText(this.featureSettingsList.get(position).getSettingsInfo());
        boolean enable = this.featureSettingsList.get(position).isEnable();
        viewHolder.setEnabled(enable);
        // When this row binds disabled while a stored dialog is showing, that dialog is dismissed,
        // whichever row opened it.
        if (!enable && this.selectionDialog != null && this.selectionDialog.isResumed()) {
            this.selectionDialog.dismiss();
        }
        viewHolder.settingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is looked up at click time using the position captured at bind time.
                ComfortSettingRow.ClickListener listener = PatientComfortSettingsAdapter.this.featureSettingsList.get(position).getClickListener();
                if (listener != null) {
                    // The listener receives the value text currently shown, and any dialog it
                    // returns replaces the stored one.
                    PatientComfortSettingsAdapter.this.selectionDialog = listener.onClick(viewHolder.settingsValue.getText().toString());
                }
            }
        });
    }

    public void onBinderSwitchViewHolder(final SwitchViewHolder viewHolder, final int position) {
        viewHolder.settingsSwitch.setId(this.featureSettingsList.get(position).getResourceId());
        viewHolder.settingsLabel.setText(this.featureSettingsList.get(position).getSettingsLabel());
        viewHolder.settingsInfo.setText(this.featureSettingsList.get(position).getSettingsInfo());
        // The checked state comes from the setting object: an EprFeature's enable flag or a
        // Toggle's value. Any other object leaves the switch in whatever state the recycled view
        // had.
        if (this.featureSettingsList.get(position).getSettingObj() instanceof EprFeature) {
            viewHolder.settingsSwitch.setCheckedProgrammatically(((EprFeature) this.featureSettingsList.get(position).getSettingObj()).getEprEnable().toBoolean());
        } else if (this.featureSettingsList.get(position).getSettingObj() instanceof Toggle) {
            viewHolder.settingsSwitch.setCheckedProgrammatically(((Toggle) this.featureSettingsList.get(position).getSettingObj()).toBoolean());
        }
        viewHolder.settingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (PatientComfortSettingsAdapter.this.featureSettingsList.get(position).getSettingObj() instanceof EprFeature) {
                    PatientComfortSettingsAdapter.this.listener.setEprEnabled(isChecked);
                } else if (PatientComfortSettingsAdapter.this.featureSettingsList.get(position).getSettingObj() instanceof Toggle) {
                    // Smart start and smart stop are both Toggle objects, so comparing the label
                    // with the localized strings picks the listener method. A Toggle with any
                    // other label changes nothing.
                    if (PatientComfortSettingsAdapter.this.featureSettingsList.get(position).getSettingsLabel().equals(PatientComfortSettingsAdapter.this.context.getString(R.string.comfort_settings_smart_start))) {
                        PatientComfortSettingsAdapter.this.listener.setSmartStartEnabled(isChecked);
                    } else if (PatientComfortSettingsAdapter.this.featureSettingsList.get(position).getSettingsLabel().equals(PatientComfortSettingsAdapter.this.context.getString(R.string.comfort_settings_smart_stop))) {
                        PatientComfortSettingsAdapter.this.listener.setSmartStopEnabled(isChecked);
                    }
                }
            }
        });
        viewHolder.settingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row toggles the switch, which fires the change listener set above.
                viewHolder.settingsSwitch.toggle();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type, so the ControlType constant order must stay
        // consistent with fromType.
        return this.featureSettingsList.get(position).getControlType().ordinal();
    }

    @Override
    public int getItemCount() {
        return this.featureSettingsList.size();
    }
}
