/*
 * Shows the therapy panel of the sleep screen: prescription or live pressure, ramp time, a
 * start/stop button and a comfort-settings button. The host activity must be a SleepScreenView. In
 * onActivityCreated it supplies its presenter as the click listener, and clicks go to that
 * listener until onDetach clears it. The presenter pushes device state back through the public
 * setters. setCurrentConnectionStatus runs updateStatus and then setSettings, and every setter
 * returns early while isAlive() is false. The first state shown comes from the arguments bundle
 * built in newInstance.
 */
package com.dorvedor.mon.ui.sleep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyMode;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.ui.tools.UiUtils;

public class RMONTherapyFragment extends BaseSleepFragment implements View.OnClickListener {

    /**
     * Views found once in mapGUI. updateStatus shows prescriptionLayout, onOffImage,
     * comfortSettingsButton and therapyButtonText only while the device reports ready, and shows
     * noConnectionTextView otherwise.
     */
    protected View prescriptionLayout;
    protected TextView prescriptionTextView;
    protected TextView pressureValueTextView;
    protected TextView rampValueTextView;
    protected ImageView onOffImage;
    protected TextView noConnectionTextView;
    protected View comfortSettingsButton;
    protected TextView therapyButtonText;
    /**
     * The host's presenter. It is null before onActivityCreated and after onDetach, and onClick
     * checks for that.
     */
    protected OnFragmentInteractionListener listener;

    /**
     * Packs the current state and the last settings into the arguments, so onCreateView can apply
     * them the first time the view is created.
     */
    public static RMONTherapyFragment newInstance(FlowGenState currentState, SettingsResponse lastSettings) {
        RMONTherapyFragment fragment = new RMONTherapyFragment();
        fragment.setArguments(BaseSleepFragment.getBundle(currentState, lastSettings));
        return fragment;
    }

    /**
     * Reads the state and settings back from the arguments and applies them through
     * setCurrentConnectionStatus. A null bundle leaves the views as inflated.
     */
    private void restoreValues(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        FlowGenState currentState = (FlowGenState) bundle.getSerializable("com.dorvedor.mon.ui.sleep.flowgen_state");
        SettingsResponse lastSettings = (SettingsResponse) bundle.getSerializable("com.dorvedor.mon.ui.sleep.fg_settings");
        setCurrentConnectionStatus(currentState, lastSettings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_therapy, parent, false);
        mapGUI(view);

        // Arguments are applied only when there is no saved state. With a non-empty saved bundle,
        // the views keep their inflated defaults until the presenter pushes fresh values.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            restoreValues(getArguments());
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a SleepScreenView. Any other activity throws here, so this fragment
        // cannot be used elsewhere.
        if (getActivity() instanceof SleepScreenView) {
            listener = ((SleepScreenView) getActivity()).getPresenter();
        } else {
            throw new ClassCastException(getActivity().toString() + " must implement " + getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        // mapGUI sets this fragment as the click listener on both of these ids. Any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.ll_therapy_button:
                listener.onClickStartStopTherapy();
                break;
            case R.id.therapy_comfort_settings_button:
                listener.onClickOptionsButton();
                break;
        }
    }

    /**
     * While therapy runs, the label reads as current pressure and the value is left to
     * setCurrentPressure. When stopped, the label names the prescription and its mode, and the
     * value shows the prescribed pressure from getPressureStringForMode. Null settings change
     * nothing.
     */
    public void setSettings(SettingsResponse settings, boolean therapyRunning) {
        if (!isAlive() || settings == null) {
            return;
        }
        if (settings != null) {
            String currentPressureString = getString(R.string.therapy_current_pressure_label);
            String prescriptionString = String.format("%s %s", getString(R.string.therapy_prescription_label), settings.getTherapyMode().getDisplayedName(getActivity()));

            String textForPrescription = therapyRunning ? currentPressureString : prescriptionString;
            prescriptionTextView.setText(textForPrescription);

            if (!therapyRunning) {
                pressureValueTextView.setText(getPressureStringForMode(settings));
            }

        }
    }

    /**
     * Formats to one decimal using the default locale, so a pressure of 9.96 shows as 10.0.
     */
    public void setCurrentPressure(float pressure) {
        if (!isAlive()) {
            return;
        }
        pressureValueTextView.setText(String.format("%.1f", pressure));
    }

    public void setRampTime(String time) {
        if (!isAlive()) {
            return;
        }
        rampValueTextView.setText(time);
    }

    /**
     * When running, the pressure text is blanked first so the prescribed value does not linger.
     * setSettings then keeps it blank until setCurrentPressure delivers a reading. With null
     * settings, only visibility and the button state change.
     */
    public void setCurrentConnectionStatus(FlowGenState state, SettingsResponse settings) {
        if (!isAlive()) {
            return;
        }
        if (state.isRunning()) {
            pressureValueTextView.setText(R.string.empty_string);
        }

        updateStatus(state);

        if (settings != null) {
            setSettings(settings, state.isRunning());
        }
    }

    /**
     * Synchronized on the fragment instance. Readiness decides which views are visible. Running
     * state picks the button label and the tint used for both the icon and the label.
     */
    private synchronized void updateStatus(FlowGenState state) {
        boolean isFlowGenReady = state.isReady();

        UiUtils.setVisibility(onOffImage, isFlowGenReady);
        UiUtils.setVisibility(noConnectionTextView, !isFlowGenReady);
        UiUtils.setVisibility(comfortSettingsButton, isFlowGenReady);
        UiUtils.setVisibility(prescriptionLayout, isFlowGenReady);
        UiUtils.setVisibility(therapyButtonText, isFlowGenReady);

        boolean isRunning = state.isRunning();
        therapyButtonText.setText((isRunning ? R.string.therapy_stop_button : R.string.therapy_start_button));
        tintOnOffButton(isRunning ? R.color.power_button_on : R.color.power_button_off);
    }

    /**
     * CPAP yields one value, such as 10.0. AUTOSET and HER_AUTO yield a range from the mode's min
     * and max, such as 4.0 - 20.0. A null mode or any other mode yields an empty string.
     */
    protected String getPressureStringForMode(SettingsResponse lastSettings) {
        String pressureValue = "";
        TherapyMode mode = lastSettings.getTherapyMode();
        if (mode == null) {
            return pressureValue;
        }
        switch (mode) {
            case CPAP:
                float cpapPressure = lastSettings.getSetPressure(TherapyMode.CPAP);
                pressureValue = String.format("%.1f", cpapPressure);
                break;
            case AUTOSET:
                float minPressureTest = lastSettings.getMinPressure(TherapyMode.AUTOSET);
                float maxPressureTest = lastSettings.getMaxPressure(TherapyMode.AUTOSET);
                pressureValue = String.format("%.1f", minPressureTest) + " - " + String.format("%.1f", maxPressureTest);
                break;
            case HER_AUTO:
                float minPressure = lastSettings.getMinPressure(TherapyMode.HER_AUTO);
                float maxPressure = lastSettings.getMaxPressure(TherapyMode.HER_AUTO);
                pressureValue = String.format("%.1f", minPressure) + " - " + String.format("%.1f", maxPressure);
                break;
        }

        return pressureValue;
    }

    /**
     * Must run before any setter touches the views. Both clickable views route their clicks to
     * onClick.
     */
    private void mapGUI(View view) {
        prescriptionLayout = view.findViewById(R.id.therapy_prescription_content);
        prescriptionTextView = (TextView) view.findViewById(R.id.therapy_prescription_label);
        pressureValueTextView = (TextView) view.findViewById(R.id.therapy_prescription_value);
        rampValueTextView = (TextView) view.findViewById(R.id.therapy_ramp_value);
        therapyButtonText = (TextView) view.findViewById(R.id.therapy_button);
        onOffImage = (ImageView) view.findViewById(R.id.therapy_on_off_image);
        noConnectionTextView = (TextView) view.findViewById(R.id.therapy_no_connection_text_view);

        View startStopView = view.findViewById(R.id.ll_therapy_button);
        comfortSettingsButton = view.findViewById(R.id.therapy_comfort_settings_button);

        comfortSettingsButton.setOnClickListener(this);
        startStopView.setOnClickListener(this);
    }

    /**
     * The same color resource tints the icon through UiUtils and colors the label text.
     */
    private void tintOnOffButton(int targetColor) {
        UiUtils.tintMonochromeImage(onOffImage, R.drawable.therapy_on_off, targetColor);
        therapyButtonText.setTextColor(getResources().getColor(targetColor));
    }

    /**
     * Implemented by SleepScreenPresenter, which the host returns from getPresenter.
     */
    public interface OnFragmentInteractionListener {

        void onClickStartStopTherapy();

        void onClickOptionsButton();
    }

}
