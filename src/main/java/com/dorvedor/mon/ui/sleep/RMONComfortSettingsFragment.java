/*
 * Shows a flow generator's patient comfort settings as a RecyclerView list of rows, and keeps the
 * ramp-time row enabled only while the device is not running. The row list is one ArrayList handed
 * to the adapter in mapGUI, so each rebuild clears and refills that same list and then notifies
 * the adapter. Starting values come from the argument bundle built by newInstance and are applied
 * in onCreateView once the views exist. After that, the host activity pushes new settings through
 * setSettings and new states through setConnectionStatus, and row callbacks go to the presenter
 * taken in onAttach.
 */
package com.dorvedor.mon.ui.sleep;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.enums.RampSetting;
import com.dorvedor.mon.bluetooth.rpc.model.AutoRampFeature;
import com.dorvedor.mon.bluetooth.rpc.model.PatientComfortSettings;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.model.ComfortSettingRow;

import java.util.ArrayList;
import java.util.List;

public class RMONComfortSettingsFragment extends BaseSleepFragment {
    private RecyclerView rvPatientSettings;
    /**
     * The adapter holds this same list instance, so it must be changed in place with clear, addAll
     * or remove, never reassigned, or the adapter would stop seeing the rows.
     */
    private List<ComfortSettingRow> listComfortSettingRow = new ArrayList<>();
    /**
     * Set to the host's presenter in onAttach and cleared in onDetach; passed to the adapter and
     * to every row so row changes call back into it.
     */
    private OnFragmentInteractionListener listener;
    private PatientComfortSettingsAdapter adapter;


    /**
     * onAttach overwrites whatever is set here.
     */
    protected void setListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the comfort setting rows fire when the user changes a value.
     */
    public interface OnFragmentInteractionListener {
        void setSmartStartEnabled(boolean enabled);

        void setSmartStopEnabled(boolean enabled);

        void setEprEnabled(boolean enabled);

        void setRampTime(RampSetting index);

    }

    /**
     * The first row produced by the AutoRampFeature setting; it stays null until a settings list
     * containing that feature has been built, and until then setConnectionStatus and setSettings
     * leave it alone.
     */
    private ComfortSettingRow rampTimeRow;

    /**
     * The state and settings travel in the argument bundle, so they survive fragment recreation
     * and are read back by restoreValues.
     */
    public static RMONComfortSettingsFragment newInstance(FlowGenState flowGenState, SettingsResponse fgSettings) {
        RMONComfortSettingsFragment fragment = new RMONComfortSettingsFragment();
        fragment.setArguments(getBundle(flowGenState, fgSettings));
        return fragment;
    }

    /**
     * Applies the state first, but on a fresh fragment rampTimeRow is still null, so that call
     * returns early; setSettings then builds the rows and enables the ramp row only when the state
     * is not running.
     */
    private void restoreValues(Bundle args) {
        if (args == null) {
            return;
        }
        FlowGenState flowGenState = (FlowGenState) args.getSerializable("com.dorvedor.mon.ui.sleep.flowgen_state");
        setConnectionStatus(flowGenState);
        setSettings((SettingsResponse) args.getSerializable("com.dorvedor.mon.ui.sleep.fg_settings"), flowGenState.isRunning());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comfort_settings, container, false);
        mapGUI(view);
        // Arguments are read only on a first creation; a recreation with saved state skips them.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            restoreValues(getArguments());
        }
        // The live state held by IpcManager then overrides the state from the arguments, so the
        // ramp row matches the device now rather than when the fragment was created.
        setConnectionStatus(IpcManager.getInstance().connectionStatus.flowGenState);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter of the host is used as the listener, so a host that is not a
        // SleepScreenView fails here at once.
        if (!(context instanceof SleepScreenView)) {
            throw new ClassCastException(context.toString()
                    + " must implement " + this.getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
        listener = ((SleepScreenView) context).getPresenter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * A running device locks the ramp time: a running state disables the row and any other state
     * enables it.
     */
    public void setConnectionStatus(FlowGenState flowGenState) {
        if(!isAlive() || rampTimeRow == null){
            return;
        }

        rampTimeRow.setEnable(!flowGenState.isRunning());
        adapter.notifyDataSetChanged();

    }

    /**
     * therapyRunning true disables the ramp row. The whole row list is rebuilt from fgSettings
     * before the ramp row is touched.
     */
    public void setSettings(SettingsResponse fgSettings, boolean therapyRunning) {
        // Null settings leave the current rows as they are.
        if(!isAlive() || fgSettings == null){
            return;
        }
        updatePatientSettingsList(fgSettings);

        // With no ramp row there is nothing to enable or remove.
        if (rampTimeRow == null) {
            return;
        }

        rampTimeRow.setEnable(!therapyRunning);
        AutoRampFeature autoRampFeature = fgSettings.getFeatureProfiles().getAutoRampFeature();
        if (autoRampFeature == null) {
                /* AutoRamp feature not supported, remove the automatic ramp time row */
            listComfortSettingRow.remove(rampTimeRow);
        }
    }

    /**
     * Each non-null setting adds its own rows in order; for example, settings of one feature with
     * 1 row followed by AutoRampFeature with 2 rows give 3 rows, and the ramp row is the second
     * overall.
     */
    private void updatePatientSettingsList(SettingsResponse fgSettings) {
        listComfortSettingRow.clear();
        for (PatientComfortSettings setting : fgSettings.getFeatureProfiles().getSettings()) {
            if (setting != null) {
                // Each setting builds and wires its own rows; the cast requires the host activity
                // to be a BaseActivity.
                List<ComfortSettingRow> settingRowList = setting.getComfortSettingsRows((BaseActivity) getActivity(), listener);
                // Only the first row of the AutoRampFeature setting is kept as the ramp row.
                if (setting instanceof AutoRampFeature) {
                    rampTimeRow = settingRowList.get(0);
                }
                listComfortSettingRow.addAll(settingRowList);
            }
        }
        adapter.notifyDataSetChanged();
    }


    private void mapGUI(View view) {
        rvPatientSettings = (RecyclerView) view.findViewById(R.id.therapy_comfort_settings_recycleview);
        rvPatientSettings.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvPatientSettings.setLayoutManager(llm);
        rvPatientSettings.setItemAnimator(new DefaultItemAnimator());

        // onAttach runs before onCreateView, so the listener handed to the adapter here is already
        // the presenter.
        adapter = new PatientComfortSettingsAdapter(getActivity(), listComfortSettingRow, listener);
        rvPatientSettings.setAdapter(adapter);

    }
}
