/*
 * Builds and runs a device-settings screen. The screen is a RecyclerView of header, spinner,
 * number-picker, switch, field and button rows, and each row's listener edits a working
 * TherapySettings copy held in settingsEntry. onCreateView maps the views, lets the subclass load
 * data, builds the rows in SettingsRow order and then refreshes. Each refresh writes settingsEntry
 * into the rows, shows or hides rows from the device's FeatureProfiles, and calls switchMode with
 * whether the copy differs from settings built from the response cached in TherapyModeSettings.
 * Pressure edits are clamped so minimum stays at or below maximum and ramp start stays at or below
 * the pressure it depends on. Buttons go to the hosting activity's listener or to subclass hooks.
 */
package com.dorvedor.mon.ui.section.hme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.AutoSetComfort;
import com.dorvedor.mon.bluetooth.rpc.enums.EprType;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.enums.PressureUnits;
import com.dorvedor.mon.bluetooth.rpc.enums.RampSetting;
import com.dorvedor.mon.bluetooth.rpc.enums.Toggle;
import com.dorvedor.mon.bluetooth.rpc.model.FeatureProfiles;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.manager.TherapyModeSettings;
import com.dorvedor.mon.model.therapy.TherapySettings;
import com.dorvedor.mon.ui.adapter.CurrentSettingsListAdapter;
import com.dorvedor.mon.ui.adapter.SettingsAdapter;
import com.dorvedor.mon.ui.adapter.SettingsFieldAdapter;
import com.dorvedor.mon.ui.adapter.SettingsSelectorAdapter;
import com.dorvedor.mon.ui.adapter.SettingsSpinnerAdapter;
import com.dorvedor.mon.ui.adapter.SettingsSwitchAdapter;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.listener.UICallback;
import com.dorvedor.mon.ui.model.EprPressure;
import com.dorvedor.mon.ui.navigation.LineItemDecoration;
import com.dorvedor.mon.ui.tools.PickerValues;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public abstract class RMONHmeBaseSettingsFragment extends Fragment {
    /**
     * Null-object listener used before attach and after detach, so button rows can call
     * hmeBaseFragmentListener without a null check.
     */
    private static final OnFragmentInteractionListener DO_NOTHING = new OnFragmentInteractionListener() {
        public final void onSendToDevice(TherapySettings hmeDeviceSettingsItem, UICallback uiCallback) {
            //do nothing
        }

        public final void onClickSleepScreen() {
            //do nothing
        }

        public final void onClickRestoreDefaultSettings() {
            //do nothing
        }

        public final void onClickEraseComplianceData() {
            //do nothing
        }
    };
    /**
     * Holds every row in build order; SettingsRow ordinals index its getItems() list, while picker
     * taps index its getDisplayedItems() list of visible rows.
     */
    protected CurrentSettingsListAdapter adapter;
    protected Button applyChanges;
    protected boolean isEdited;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerViewDeviceSettings;
    /**
     * Only the number picker opened by showPickerDialog is stored here, so onPause can dismiss it;
     * the ramp-time dialog is not kept.
     */
    private RMONDialogFragment rmonDialogFragment;
    /**
     * Working copy edited by the row listeners; it is compared with a TherapySettings built from
     * the cached device response to decide the edited state.
     */
    protected TherapySettings settingsEntry;
    protected OnFragmentInteractionListener hmeBaseFragmentListener = DO_NOTHING;
    /**
     * Shared by all selector rows; the position it receives is an index into the visible rows, not
     * a SettingsRow ordinal.
     */
    final SettingsAdapter.ItemClickListener itemClickListener = new SettingsAdapter.ItemClickListener() {
        public void onItemClick(final int position) {
            // Posts to the main looper so the picker dialog is opened on the UI thread after the
            // current click handling has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    RMONHmeBaseSettingsFragment.this.showPickerDialog(position);
                }
            });
        }
    };

    /**
     * The order matters: setupSettings attaches the adapter to the RecyclerView that mapGUI finds,
     * and it dereferences settingsEntry, so setupData (or an earlier onSettingsUpdated) must have
     * set it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hme_fragment_device_settings, container, false);
        mapGUI(view);
        setupData();
        setupSettings();
        refreshUI();
        return view;
    }

    /**
     * Replaces the working copy with new settings and redraws; before the view exists
     * updateSettings does nothing because adapter is still null.
     */
    public void onSettingsUpdated(TherapySettings settingsEntry) {
        this.settingsEntry = settingsEntry;
        refreshUI();
    }

    /**
     * Empty hook for subclasses to react to a flow generator state change.
     */
    protected void updateOnFgState(FlowGenState state) {
    }

    /**
     * updateSettings returns early without cached device settings, a context or an adapter, while
     * the edited check and toolbar update still run.
     */
    private void refreshUI() {
        updateSettings();
        checkSettingsHasBeenEdited();
        updateToolbar();
    }

    public void onPause() {
        super.onPause();
        // Closes an open number picker so it does not stay on screen while the fragment is paused.
        if (rmonDialogFragment != null) {
            rmonDialogFragment.dismiss();
        }
    }

    public void onResume() {
        super.onResume();
        // Skips the refresh while isEdited is true; this class does not assign isEdited, so
        // subclasses decide when it is set.
        if (!isEdited) {
            refreshUI();
        }
    }

    private void mapGUI(View view) {
        recyclerViewDeviceSettings = (RecyclerView) view.findViewById(R.id.recycler_view_device_settings);
        applyChanges = (Button) view.findViewById(R.id.hme_button_apply_settings);
        // Apply starts out dimmed; switchMode in subclasses is where the edited state can change
        // it.
        UiUtils.setAlphaView(applyChanges, false);
        applyChanges.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RMONHmeBaseSettingsFragment.this.onClickApplyChangesButton();
            }
        });
        recyclerViewDeviceSettings.setHasFixedSize(true);
        recyclerViewDeviceSettings.addItemDecoration(new LineItemDecoration(getActivity(), null, true, null));
        recyclerViewDeviceSettings.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewDeviceSettings.setLayoutManager(layoutManager);
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching fails
     * with a ClassCastException naming the expected interface.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            hmeBaseFragmentListener = (OnFragmentInteractionListener) activity;
            return;
        }
        throw new ClassCastException(activity.toString() + " must implement " + getClass().getName()
                + ".OnFragmentInteractionListener");
    }

    public void onDetach() {
        super.onDetach();
        // Resets to the no-op listener so button taps after detach do not reach the old activity.
        hmeBaseFragmentListener = DO_NOTHING;
    }

    /**
     * Rows are appended in exactly the SettingsRow order from THERAPY_TITLE through
     * PRESSURE_UNITS, because later code reads rows by those ordinals; inserting or moving a row
     * here shifts every index after it.
     */
    protected void setupSettings() {
        ArrayList<SettingsAdapter> settingLayoutList = new ArrayList<>();
        settingLayoutList.add(SettingsAdapter.createHeaderEntry(R.string.hme_therapy));
        // Spinner positions map into getTherapyModes(); picking a mode applies that mode's
        // pressures from the cached response, copies the four pressures into their rows and
        // recomputes which pressure rows are shown.
        settingLayoutList.add(SettingsAdapter.createSpinnerEntry(R.string.hme_mode, TherapyModeSettings.getInstance().getTherapyModeNames(getActivity()), this.settingsEntry.therapyMode.ordinal(), new SettingsAdapter.UpdateIntValueListener() {
            public void onUpdateValue(int value) {
                SettingsResponse settings = TherapyModeSettings.getInstance().settingsResponse;
                // Without a cached device response the mode cannot be applied, so the change is
                // only logged and the working copy is left as it was.
                if (settings == null) {
                    RMONHmeBaseSettingsFragment.this.logCannotChangeFgSettingsError("Mode");
                    return;
                }
                RMONHmeBaseSettingsFragment.this.settingsEntry.applyTherapyMode(TherapyModeSettings.getInstance().getTherapyModes()[value], settings);
                ((SettingsSelectorAdapter) RMONHmeBaseSettingsFragment.this.adapter.getItems().get(SettingsRow.MIN_PRESSURE.ordinal())).setValue(RMONHmeBaseSettingsFragment.this.settingsEntry.minPressure);
                ((SettingsSelectorAdapter) RMONHmeBaseSettingsFragment.this.adapter.getItems().get(SettingsRow.MAX_PRESSURE.ordinal())).setValue(RMONHmeBaseSettingsFragment.this.settingsEntry.maxPressure);
                ((SettingsSelectorAdapter) RMONHmeBaseSettingsFragment.this.adapter.getItems().get(SettingsRow.SET_PRESSURE.ordinal())).setValue(RMONHmeBaseSettingsFragment.this.settingsEntry.setPressure);
                ((SettingsSelectorAdapter) RMONHmeBaseSettingsFragment.this.adapter.getItems().get(SettingsRow.START_PRESSURE.ordinal())).setValue(RMONHmeBaseSettingsFragment.this.settingsEntry.startPressure);
                RMONHmeBaseSettingsFragment.this.adapter.setItemVisibility(SettingsRow.SET_PRESSURE.ordinal(), RMONHmeBaseSettingsFragment.this.settingsEntry.therapyMode.isCpap());
                RMONHmeBaseSettingsFragment.this.adapter.setItemVisibility(SettingsRow.MAX_PRESSURE.ordinal(), RMONHmeBaseSettingsFragment.this.settingsEntry.therapyMode.isAnyAutoSet());
                RMONHmeBaseSettingsFragment.this.adapter.setItemVisibility(SettingsRow.MIN_PRESSURE.ordinal(), RMONHmeBaseSettingsFragment.this.settingsEntry.therapyMode.isAnyAutoSet());
                RMONHmeBaseSettingsFragment.this.adapter.setItemVisibility(SettingsRow.RESPONSE.ordinal(), settings.getFeatureProfiles().isAutoSetComfortSupported(RMONHmeBaseSettingsFragment.this.settingsEntry.therapyMode));
                // The list is redrawn before start pressure is clamped, and the clamp redraws
                // again with the corrected start value.
                RMONHmeBaseSettingsFragment.this.notifyDataSetChanged();
                RMONHmeBaseSettingsFragment.this.checkStartPressureLimits();
            }
        }));
        // The second constructor argument is the upper bound; the minimum and start-pressure
        // pickers pass a PickerLimit there instead of a fixed 20.0.
        PickerValues pressureValuesCpap = new PickerValues(4.0f, 20.0f, 0.2f, 1);
        final SettingsAdapter setPressureEntry = SettingsAdapter.createSelectorEntry(R.string.hme_set_pressure, this.settingsEntry.setPressure, pressureValuesCpap, this.itemClickListener, new SettingsAdapter.UpdateFloatValueListener() {
            public void onUpdateValue(float value) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.setPressure = value;
                // Lowering set pressure can leave ramp start above it in CPAP mode, so start
                // pressure is clamped right away.
                RMONHmeBaseSettingsFragment.this.checkStartPressureLimits();
            }
        });
        settingLayoutList.add(setPressureEntry);
        final SettingsAdapter maxPressureEntry = SettingsAdapter.createSelectorEntry(R.string.hme_max_pressure, this.settingsEntry.maxPressure, new PickerValues(4.0f, 20.0f, 0.2f, 1), this.itemClickListener, new SettingsAdapter.UpdateFloatValueListener() {
            public void onUpdateValue(float value) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.maxPressure = value;
                // Lowering maximum pressure can leave minimum above it, which
                // checkMinPressureLimits corrects and then passes on to start pressure.
                RMONHmeBaseSettingsFragment.this.checkMinPressureLimits();
            }
        });
        settingLayoutList.add(maxPressureEntry);
        // Reads the maximum row at the moment the picker opens, so the minimum picker's top
        // follows the current maximum; a NaN row value falls back to 20.0.
        PickerValues.PickerLimit maxLimit = new PickerValues.PickerLimit() {
            public float getValue() {
                float maxPressure = ((SettingsSelectorAdapter) RMONHmeBaseSettingsFragment.this.adapter.getItems().get(SettingsRow.MAX_PRESSURE.ordinal())).getValue();
                return Float.isNaN(maxPressure) ? 20.0f : maxPressure;
            }
        };
        // Raising or lowering minimum pressure is followed by a start-pressure check, since in
        // AutoSet modes start pressure may not exceed minimum.
        final SettingsAdapter minPressureEntry = SettingsAdapter.createSelectorEntry(R.string.hme_min_pressure, this.settingsEntry.minPressure, new PickerValues(4.0f, maxLimit, 0.2f, 1), this.itemClickListener, new SettingsAdapter.UpdateFloatValueListener() {
            public void onUpdateValue(float value) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.minPressure = value;
                RMONHmeBaseSettingsFragment.this.checkStartPressureLimits();
            }
        });
        settingLayoutList.add(minPressureEntry);
        settingLayoutList.add(SettingsAdapter.createHeaderEntry(R.string.hme_comfort));
        // Spinner positions map to AutoSetComfort.values(); the row's visibility is re-checked
        // against the current mode after each pick.
        final SettingsAdapter responseEntry = SettingsAdapter.createSpinnerEntry(R.string.hme_response, EnumUtil.getStringsWithContext(com.dorvedor.mon.bluetooth.rpc.enums.AutoSetComfort.class, "getDisplayedName", getContext()), this.settingsEntry.autoSetComfort.ordinal(), new SettingsAdapter.UpdateIntValueListener() {
            public void onUpdateValue(int value) {
                SettingsResponse settings = TherapyModeSettings.getInstance().settingsResponse;
                if (settings == null) {
                    RMONHmeBaseSettingsFragment.this.logCannotChangeFgSettingsError("Response");
                    return;
                }
                RMONHmeBaseSettingsFragment.this.settingsEntry.autoSetComfort = com.dorvedor.mon.bluetooth.rpc.enums.AutoSetComfort.values()[value];
                RMONHmeBaseSettingsFragment.this.adapter.setItemVisibility(SettingsRow.RESPONSE.ordinal(), settings.getFeatureProfiles().isAutoSetComfortSupported(RMONHmeBaseSettingsFragment.this.settingsEntry.therapyMode));
                RMONHmeBaseSettingsFragment.this.notifyDataSetChanged();
            }
        });
        settingLayoutList.add(responseEntry);
        // The field row shows only a label; tapping it opens a list dialog whose positions map to
        // RampSetting.values().
        final SettingsAdapter rampTimeEntry = SettingsAdapter.createFieldEntry(R.string.hme_ramp_time, this.settingsEntry.rampSetting.getDisplayedName(getContext()), new SettingsAdapter.ClickListener() {
            public void onClick() {
                RMONDialogFragmentFactory.rampTimeValuesDialog(R.style.LightDialogListStyle, RMONHmeBaseSettingsFragment.this.settingsEntry.rampSetting.ordinal(), new RMONDialogFragment.OnItemSelectedListener() {
                    public void onItemSelected(int position) {
                        RampSetting fgRampTime = RampSetting.values()[position];
                        ((SettingsFieldAdapter) RMONHmeBaseSettingsFragment.this.adapter.getItems().get(SettingsRow.RAMP_TIME.ordinal())).setValue(fgRampTime.getDisplayedName(RMONHmeBaseSettingsFragment.this.getContext()));
                        RMONHmeBaseSettingsFragment.this.settingsEntry.rampSetting = fgRampTime;
                        // What Apply sends; AUTO and OFF keep the time, as on the sleep screen.
                        if (fgRampTime != RampSetting.AUTO && fgRampTime != RampSetting.OFF) {
                            RMONHmeBaseSettingsFragment.this.settingsEntry.rampTime = fgRampTime.getTime();
                        }
                        // rampEnable follows every choice, including AUTO and OFF, even though
                        // rampTime is kept for those two.
                        RMONHmeBaseSettingsFragment.this.settingsEntry.rampEnable = fgRampTime.getRampEnable();
                        SettingsResponse settings = TherapyModeSettings.getInstance().settingsResponse;
                        if (settings != null) {
                            boolean supportedRampFeature = settings.getFeatureProfiles().isRampFeatureSupported();
                            // Start pressure is shown only when the device supports ramp and the
                            // ramp is not OFF, matching the rule in updateComfortSection.
                            RMONHmeBaseSettingsFragment.this.adapter.setItemVisibility(SettingsRow.START_PRESSURE.ordinal(), supportedRampFeature && fgRampTime != RampSetting.OFF);
                        } else {
                            RMONHmeBaseSettingsFragment.this.logCannotChangeFgSettingsError("Ramp Time");
                        }
                        RMONHmeBaseSettingsFragment.this.notifyDataSetChanged();
                    }
                }).show((BaseActivity) RMONHmeBaseSettingsFragment.this.getActivity());
            }
        });
        settingLayoutList.add(rampTimeEntry);
        // Upper bound for ramp start pressure. Example: CPAP with set pressure 10.0 gives 10.0; an
        // AutoSet mode with minimum 6.4 gives 6.4; if neither applies or the needed row value is
        // NaN, it gives 20.0.
        PickerValues.PickerLimit rampLimit = new PickerValues.PickerLimit() {
            public float getValue() {
                float setPressure = ((SettingsSelectorAdapter) RMONHmeBaseSettingsFragment.this.adapter.getItems().get(SettingsRow.SET_PRESSURE.ordinal())).getValue();
                float minPressure = ((SettingsSelectorAdapter) RMONHmeBaseSettingsFragment.this.adapter.getItems().get(SettingsRow.MIN_PRESSURE.ordinal())).getValue();
                if (RMONHmeBaseSettingsFragment.this.settingsEntry.therapyMode.isCpap() && !Float.isNaN(setPressure)) {
                    return setPressure;
                }
                return (!RMONHmeBaseSettingsFragment.this.settingsEntry.therapyMode.isAnyAutoSet() || Float.isNaN(minPressure)) ? 20.0f : minPressure;
            }
        };
        final SettingsAdapter startPressureEntry = SettingsAdapter.createSelectorEntry(R.string.hme_ramp_start_pressure, this.settingsEntry.startPressure, new PickerValues(4.0f, rampLimit, 0.2f, 1), this.itemClickListener, new SettingsAdapter.UpdateFloatValueListener() {
            public void onUpdateValue(float value) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.startPressure = value;
            }
        });
        settingLayoutList.add(startPressureEntry);
        // Turning EPR on or off also shows or hides the EPR type and level rows.
        final SettingsAdapter eprEntry = SettingsAdapter.createSwitchCompactEntry(R.string.hme_ramp_epr, (boolean) this.settingsEntry.eprEnable.toBoolean(), (SettingsAdapter.UpdateBooleanValueListener) new SettingsAdapter.UpdateBooleanValueListener() {
            public void onUpdateValue(boolean value) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.eprEnable = Toggle.fromBoolean(value);
                boolean showEpr = RMONHmeBaseSettingsFragment.this.settingsEntry.eprEnable == Toggle.ON;
                RMONHmeBaseSettingsFragment.this.adapter.setItemVisibility(SettingsRow.RAMP_EPR_TYPE.ordinal(), showEpr);
                RMONHmeBaseSettingsFragment.this.adapter.setItemVisibility(SettingsRow.RAMP_EPR_LEVEL.ordinal(), showEpr);
                SettingsResponse settings = TherapyModeSettings.getInstance().settingsResponse;
                // eprPatientAccess is set to the new value only when it differs from the device's
                // eprEnable. Example: device off, user switches on, so access becomes ON;
                // switching back off matches the device and leaves access as it was.
                if (!new TherapySettings(settings).eprEnable.equals(RMONHmeBaseSettingsFragment.this.settingsEntry.eprEnable)) {
                    RMONHmeBaseSettingsFragment.this.settingsEntry.eprPatientAccess = RMONHmeBaseSettingsFragment.this.settingsEntry.eprEnable;
                }
                RMONHmeBaseSettingsFragment.this.notifyDataSetChanged();
            }
        });
        settingLayoutList.add(eprEntry);
        final SettingsAdapter eprTypeEntry = SettingsAdapter.createSpinnerEntry(R.string.hme_ramp_epr_type, EnumUtil.getStringsWithContext(EprType.class, "getDisplayedName", getContext()), this.settingsEntry.eprType.ordinal(), new SettingsAdapter.UpdateIntValueListener() {
            public void onUpdateValue(int value) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.eprType = EprType.values()[value];
                RMONHmeBaseSettingsFragment.this.notifyDataSetChanged();
            }
        });
        settingLayoutList.add(eprTypeEntry);
        final SettingsAdapter eprLevelEntry = SettingsAdapter.createSpinnerEntry(R.string.hme_ramp_epr_level, EnumUtil.getPropertyValues(EprPressure.class, "getDisplayedName"), this.settingsEntry.eprPressure.ordinal(), new SettingsAdapter.UpdateIntValueListener() {
            public void onUpdateValue(int position) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.eprPressure = EprPressure.values()[position];
                RMONHmeBaseSettingsFragment.this.notifyDataSetChanged();
            }
        });
        settingLayoutList.add(eprLevelEntry);
        settingLayoutList.add(SettingsAdapter.createHeaderEntry(R.string.hme_options));
        // Smart Start and Smart Stop affect no other row, so only the edited state is re-checked
        // instead of redrawing the list.
        final SettingsAdapter smartStartEntry = SettingsAdapter.createSwitchCompactEntry(R.string.hme_ramp_smart_start, (boolean) this.settingsEntry.smartStart.toBoolean(), (SettingsAdapter.UpdateBooleanValueListener) new SettingsAdapter.UpdateBooleanValueListener() {
            public void onUpdateValue(boolean value) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.smartStart = Toggle.fromBoolean(value);
                RMONHmeBaseSettingsFragment.this.checkSettingsHasBeenEdited();
            }
        });
        settingLayoutList.add(smartStartEntry);
        final SettingsAdapter smartStopEntry = SettingsAdapter.createSwitchCompactEntry(R.string.hme_ramp_smart_stop, (boolean) this.settingsEntry.smartStop.toBoolean(), (SettingsAdapter.UpdateBooleanValueListener) new SettingsAdapter.UpdateBooleanValueListener() {
            public void onUpdateValue(boolean value) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.smartStop = Toggle.fromBoolean(value);
                RMONHmeBaseSettingsFragment.this.checkSettingsHasBeenEdited();
            }
        });
        settingLayoutList.add(smartStopEntry);
        settingLayoutList.add(SettingsAdapter.createHeaderEntry(R.string.hme_ramp_configuration));
        // Spinner positions map to PressureUnits.values().
        final SettingsAdapter pressureUnitsEntry = SettingsAdapter.createSpinnerEntry(R.string.hme_configuration_pressure_units, EnumUtil.getStringsWithContext(com.dorvedor.mon.bluetooth.rpc.enums.PressureUnits.class, "getDisplayedName", getContext()), this.settingsEntry.pressureUnits.ordinal(), new SettingsAdapter.UpdateIntValueListener() {
            public void onUpdateValue(int position) {
                RMONHmeBaseSettingsFragment.this.settingsEntry.pressureUnits = com.dorvedor.mon.bluetooth.rpc.enums.PressureUnits.values()[position];
                RMONHmeBaseSettingsFragment.this.notifyDataSetChanged();
            }
        });
        settingLayoutList.add(pressureUnitsEntry);
        settingLayoutList.add(SettingsAdapter.createHeaderEntry(R.string.empty_string));
        // Sleep screen, restore defaults and erase compliance data are passed straight to the host
        // activity's listener; this fragment changes no settings for them.
        SettingsAdapter buttonEntry = SettingsAdapter.createButtonEntry(R.string.hme_sleep_screen_label, new SettingsAdapter.ClickListener() {
            public void onClick() {
                RMONHmeBaseSettingsFragment.this.hmeBaseFragmentListener.onClickSleepScreen();
            }
        });
        settingLayoutList.add(buttonEntry);
        settingLayoutList.add(SettingsAdapter.createHeaderEntry(R.string.empty_string));
        SettingsAdapter restoreDefaultsEntry = SettingsAdapter.createButtonEntry(R.string.hme_restore_default_setting, new SettingsAdapter.ClickListener() {
            public void onClick() {
                RMONHmeBaseSettingsFragment.this.hmeBaseFragmentListener.onClickRestoreDefaultSettings();
            }
        });
        settingLayoutList.add(restoreDefaultsEntry);
        settingLayoutList.add(SettingsAdapter.createHeaderEntry(R.string.empty_string));
        SettingsAdapter eraseDataEntry = SettingsAdapter.createButtonEntry(R.string.hme_erase_compliance_data, new SettingsAdapter.ClickListener() {
            public void onClick() {
                RMONHmeBaseSettingsFragment.this.hmeBaseFragmentListener.onClickEraseComplianceData();
            }
        });
        settingLayoutList.add(eraseDataEntry);
        // The adapter is created only after every row exists, so all listeners above reach rows
        // through this field at event time, not during construction.
        adapter = new CurrentSettingsListAdapter(getActivity(), settingLayoutList);
        recyclerViewDeviceSettings.setAdapter(adapter);
    }

    /**
     * Logs under the UserAction category with the current flow generator state taken from
     * IpcManager's connection status.
     */
    private void logCannotChangeFgSettingsError(String settingField) {
        RMONTools.logIfFalse(false,
                AppLogger.LogCategory.UserAction,
                String.format("Error!! currentFgSettings is null!! -- Fg State: %s", new Object[]{IpcManager.getInstance().connectionStatus.flowGenState.name()}));
    }

    /**
     * Re-computes the edited state before redrawing, so Apply and the toolbar reflect the change
     * that triggered the redraw.
     */
    private void notifyDataSetChanged() {
        checkSettingsHasBeenEdited();
        adapter.notifyDataSetChanged();
    }

    protected void checkSettingsHasBeenEdited() {
        SettingsResponse settings = TherapyModeSettings.getInstance().settingsResponse;
        // With no cached device settings there is nothing to compare against, and switchMode is
        // not called.
        if (settings == null) {
            return;
        }
        // True when the working copy differs from the device settings.
        boolean isEdited = !new TherapySettings(settings).equals(this.settingsEntry);
        switchMode(isEdited);
    }

    /**
     * Example: maximum lowered to 8.0 while minimum is 10.0, so minimum becomes 8.0, its row is
     * updated, and start pressure is then re-checked against the new minimum.
     */
    private void checkMinPressureLimits() {
        if (this.settingsEntry.minPressure > this.settingsEntry.maxPressure) {
            this.settingsEntry.minPressure = this.settingsEntry.maxPressure;
            ((SettingsSelectorAdapter) this.adapter.getItems().get(SettingsRow.MIN_PRESSURE.ordinal())).setValue(this.settingsEntry.minPressure);
            notifyDataSetChanged();
            checkStartPressureLimits();
        }
    }

    /**
     * AutoSet modes cap start pressure at minimum and CPAP at set pressure. Example: AutoSet with
     * minimum 6.0 and start 8.0 gives start 6.0. The row is rewritten and the list redrawn even
     * when nothing was clamped.
     */
    private void checkStartPressureLimits() {
        if (this.settingsEntry.therapyMode.isAnyAutoSet() && this.settingsEntry.startPressure > this.settingsEntry.minPressure) {
            this.settingsEntry.startPressure = this.settingsEntry.minPressure;
        } else if (this.settingsEntry.therapyMode.isCpap() && this.settingsEntry.startPressure > this.settingsEntry.setPressure) {
            this.settingsEntry.startPressure = this.settingsEntry.setPressure;
        }
        ((SettingsSelectorAdapter) this.adapter.getItems().get(SettingsRow.START_PRESSURE.ordinal())).setValue(this.settingsEntry.startPressure);
        notifyDataSetChanged();
    }

    /**
     * Pushes every value in settingsEntry into its row and sets row visibility; it needs the
     * cached device response, a context and the built adapter, and otherwise does nothing.
     */
    private void updateSettings() {
        SettingsResponse settings = TherapyModeSettings.getInstance().settingsResponse;
        if (settings != null && getContext() != null && this.adapter != null) {
            List<SettingsAdapter> items = this.adapter.getItems();
            FeatureProfiles featureProfiles = settings.getFeatureProfiles();
            ((SettingsSpinnerAdapter) items.get(SettingsRow.THERAPY_VALUE.ordinal())).updateStringValues(TherapyModeSettings.getInstance().getTherapyModeNames(getContext()));
            ((SettingsSpinnerAdapter) items.get(SettingsRow.THERAPY_VALUE.ordinal())).updateValueSelected(Arrays.asList(TherapyModeSettings.getInstance().getTherapyModes()).indexOf(this.settingsEntry.therapyMode));
            updateComfortSection(items, featureProfiles);
            updateOptionsSection(items, featureProfiles);
            ((SettingsSpinnerAdapter) items.get(SettingsRow.PRESSURE_UNITS.ordinal())).updateValueSelected(this.settingsEntry.pressureUnits.ordinal());
            ((SettingsSelectorAdapter) items.get(SettingsRow.SET_PRESSURE.ordinal())).setValue(this.settingsEntry.setPressure);
            ((SettingsSelectorAdapter) items.get(SettingsRow.MAX_PRESSURE.ordinal())).setValue(this.settingsEntry.maxPressure);
            ((SettingsSelectorAdapter) items.get(SettingsRow.MIN_PRESSURE.ordinal())).setValue(this.settingsEntry.minPressure);
            ((SettingsSelectorAdapter) items.get(SettingsRow.START_PRESSURE.ordinal())).setValue(this.settingsEntry.startPressure);
            ((SettingsSpinnerAdapter) items.get(SettingsRow.RAMP_EPR_LEVEL.ordinal())).updateValueSelected(this.settingsEntry.eprPressure.ordinal());
            // Same comparison as checkSettingsHasBeenEdited, done here so switchMode sees the
            // state of the values just pushed into the rows.
            boolean isEditedMode = !this.settingsEntry.equals(new TherapySettings(settings));
            switchMode(isEditedMode);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * When the mode has no comfort section, all seven comfort rows are hidden and their values are
     * left untouched; otherwise each row's visibility follows its own feature flag.
     */
    private void updateComfortSection(List<SettingsAdapter> adapters, FeatureProfiles featureProfiles) {
        boolean isComfortSectionSupported = featureProfiles.isComfortSectionSupported(this.settingsEntry.therapyMode);
        if (!isComfortSectionSupported) {
            this.adapter.setItemVisibility(SettingsRow.COMFORT_TITLE.ordinal(), isComfortSectionSupported);
            this.adapter.setItemVisibility(SettingsRow.RESPONSE.ordinal(), isComfortSectionSupported);
            this.adapter.setItemVisibility(SettingsRow.RAMP_TIME.ordinal(), isComfortSectionSupported);
            this.adapter.setItemVisibility(SettingsRow.START_PRESSURE.ordinal(), isComfortSectionSupported);
            this.adapter.setItemVisibility(SettingsRow.RAMP_EPR.ordinal(), isComfortSectionSupported);
            this.adapter.setItemVisibility(SettingsRow.RAMP_EPR_TYPE.ordinal(), isComfortSectionSupported);
            this.adapter.setItemVisibility(SettingsRow.RAMP_EPR_LEVEL.ordinal(), isComfortSectionSupported);
            return;
        }
        boolean isRampEnable = featureProfiles.isRampFeatureSupported();
        boolean isEprSupported = featureProfiles.isEprFeatureSupported();
        this.adapter.setItemVisibility(SettingsRow.RESPONSE.ordinal(), featureProfiles.isAutoSetComfortSupported(this.settingsEntry.therapyMode));
        this.adapter.setItemVisibility(SettingsRow.COMFORT_TITLE.ordinal(), isComfortSectionSupported);
        this.adapter.setItemVisibility(SettingsRow.RAMP_TIME.ordinal(), isRampEnable);
        // Start pressure also needs the ramp to be something other than OFF, the same rule the
        // ramp-time dialog applies.
        this.adapter.setItemVisibility(SettingsRow.START_PRESSURE.ordinal(), isRampEnable && (this.settingsEntry.rampSetting != RampSetting.OFF));
        this.adapter.setItemVisibility(SettingsRow.RAMP_EPR.ordinal(), isEprSupported);
        this.adapter.setItemVisibility(SettingsRow.RAMP_EPR_TYPE.ordinal(), isEprSupported);
        this.adapter.setItemVisibility(SettingsRow.RAMP_EPR_LEVEL.ordinal(), isEprSupported);
        ((SettingsSwitchAdapter) adapters.get(SettingsRow.RAMP_EPR.ordinal())).updateValueSelected(this.settingsEntry.eprEnable.toBoolean());
        ((SettingsSpinnerAdapter) adapters.get(SettingsRow.RAMP_EPR_TYPE.ordinal())).updateValueSelected(this.settingsEntry.eprType.ordinal());
        ((SettingsSpinnerAdapter) adapters.get(SettingsRow.RESPONSE.ordinal())).updateValueSelected(this.settingsEntry.autoSetComfort.ordinal());
        ((SettingsFieldAdapter) adapters.get(SettingsRow.RAMP_TIME.ordinal())).setValue(this.settingsEntry.rampSetting.getDisplayedName(getContext()));
    }

    /**
     * Switch values are refreshed even when the rows end up hidden; the header and both switches
     * share the Smart Start/Stop feature flag.
     */
    private void updateOptionsSection(List<SettingsAdapter> adapters, FeatureProfiles featureProfiles) {
        ((SettingsSwitchAdapter) adapters.get(SettingsRow.SMART_START.ordinal())).updateValueSelected(this.settingsEntry.smartStart.toBoolean());
        ((SettingsSwitchAdapter) adapters.get(SettingsRow.SMART_STOP.ordinal())).updateValueSelected(this.settingsEntry.smartStop.toBoolean());
        this.adapter.setItemVisibility(SettingsRow.FAVORITE_OPTIONS.ordinal(), featureProfiles.isSmartStartStopFeatureSupported());
        this.adapter.setItemVisibility(SettingsRow.SMART_START.ordinal(), featureProfiles.isSmartStartStopFeatureSupported());
        this.adapter.setItemVisibility(SettingsRow.SMART_STOP.ordinal(), featureProfiles.isSmartStartStopFeatureSupported());
    }

    /**
     * Does nothing unless the activity reports it can commit, so a tap at that moment is dropped.
     */
    private void showPickerDialog(int position) {
        if (((BaseActivity) getActivity()).isAvailableToCommit()) {
            // The row is looked up among visible rows because the click position counts only
            // displayed items.
            final SettingsSelectorAdapter pickerSettingsAdapter = (SettingsSelectorAdapter) this.adapter.getDisplayedItems().get(position);
            final PickerValues pickerValues = pickerSettingsAdapter.getPickerValues();
            String title = getResources().getString(pickerSettingsAdapter.getTextId());
            pickerValues.getValues();
            float currentValue = pickerSettingsAdapter.getValue();
            // The dialog opens at the index that getValueSelected finds for the row's current
            // value.
            this.rmonDialogFragment = RMONDialogFragmentFactory.numberPickerDialog(R.style.LightDialogListStyle, title, pickerValues.getValueSelected(currentValue), pickerValues, new RMONDialogFragment.OnItemSelectedListener() {
                public void onItemSelected(int position) {
                    float value = pickerValues.getValue(position);
                    // The row is updated before its listener runs, because the limits of other
                    // pickers read row values, such as the minimum picker's cap read from the
                    // maximum row.
                    pickerSettingsAdapter.setValue(value);
                    // The row's own listener writes settingsEntry and applies any pressure
                    // clamping.
                    pickerSettingsAdapter.getUpdateFloatValueListener().onUpdateValue(value);
                    RMONHmeBaseSettingsFragment.this.notifyDataSetChanged();
                }
            });
            this.rmonDialogFragment.show((BaseActivity) getActivity());
        }
    }

    /**
     * Called when the Apply button is tapped.
     */
    abstract void onClickApplyChangesButton();

    /**
     * Called in onCreateView before the rows are built; it must leave settingsEntry non-null.
     */
    abstract void setupData();

    /**
     * Receives whether the working copy differs from the cached device settings; called on each
     * edit check and each full refresh that has device settings.
     */
    abstract void switchMode(boolean edited);

    /**
     * Called at the end of every refresh, after the edited state has been re-checked.
     */
    abstract void updateToolbar();

    /**
     * Must be implemented by the hosting activity; onAttach rejects any other activity.
     */
    public interface OnFragmentInteractionListener {
        void onClickEraseComplianceData();

        void onClickRestoreDefaultSettings();

        void onClickSleepScreen();

        void onSendToDevice(TherapySettings therapySettings, UICallback uiCallback);
    }

    /**
     * Ordinals are used as indices into adapter.getItems(); from THERAPY_TITLE through
     * PRESSURE_UNITS they match the order in which setupSettings adds the rows.
     */
    enum SettingsRow {
        THERAPY_TITLE,
        THERAPY_VALUE,
        SET_PRESSURE,
        MAX_PRESSURE,
        MIN_PRESSURE,
        COMFORT_TITLE,
        RESPONSE,
        RAMP_TIME,
        START_PRESSURE,
        RAMP_EPR,
        RAMP_EPR_TYPE,
        RAMP_EPR_LEVEL,
        FAVORITE_OPTIONS,
        SMART_START,
        SMART_STOP,
        RAMP_CONFIGURATION,
        PRESSURE_UNITS,
        RESTORE_DEFAULTS,
        ERASE_DATA
    }
}
