/*
 * Drives the firmware upgrade screen through two states: an update button panel shown first, and a
 * progress panel that replaces it once a transfer is reported. The host activity must implement
 * OnFragmentInteractionListener, and a tap on the button is forwarded to it. The host then calls
 * transferDownloading, transferStarted, setProgress, transferApplying and upgradeCompleted to
 * update the progress panel. Every one of these calls except upgradeCompleted first switches to
 * the progress panel if the button panel is still visible, so the host may skip
 * transferDownloading. Network changes enable or disable the button only while the button is
 * visible.
 */
package com.dorvedor.mon.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.network.connector.NetworkStateReceiver;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.utils.tools.RMONTools;

public class RMONFirmwareUpgradeFragment extends Fragment implements View.OnClickListener, NetworkStateReceiver.NetworkStateListener {
    /**
     * Set in onAttach and cleared in onDetach. onClick checks it for null, so taps that arrive
     * after detach are ignored.
     */
    private OnFragmentInteractionListener listener;

    private Button upgradeButton;
    private View upgradeProgressContent, upgradeButtonContent;
    private TextView upgradeMessageLabel;
    private TextView upgradeMessageTitle;
    private TextView upgradeProgressLabel;
    private TextView upgradeButtonErrorLabel;
    private ProgressBar progressBar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firmware_upgrade, container, false);
        mapGUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the button's own visibility. When it is visible, the enabled state is brought
        // back in line with current connectivity, because the network may have changed while the
        // fragment was paused.
        if (upgradeButton.getVisibility() == View.VISIBLE) {
            enableButton(RMONTools.isNetworkConnected(getActivity()));
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Fails at attach time if the host activity cannot receive the update click, instead of
        // failing at the first tap.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(context.toString() + " must implement " + getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (listener == null) {
            return;
        }
        if (id == R.id.firmware_upgrade_update_button) {
            listener.onClickUpdate();
            // Dims the button after forwarding the tap. Only the alpha changes here; the button
            // itself stays enabled.
            UiUtils.setAlphaView(upgradeButton, false);
        }
    }

    private void enableButton(boolean networkAvailable) {
        upgradeButton.setEnabled(networkAvailable);
        UiUtils.setAlphaView(upgradeButton, networkAvailable);
        // The error label is shown exactly when the button is disabled for lack of network, and
        // hidden otherwise.
        UiUtils.setVisibility(upgradeButtonErrorLabel, !networkAvailable);
    }

    @Override
    public void onNetworkStateChange(boolean isNetworkAvailable) {
        if (upgradeButton.getVisibility() == View.VISIBLE) {
            enableButton(isNetworkAvailable);
        }
    }

    public void transferDownloading() {
        upgradeProgressContent.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button panel's space in the layout while the
        // progress panel is shown.
        upgradeButtonContent.setVisibility(View.INVISIBLE);
        upgradeMessageLabel.setText(R.string.firmware_upgrade_message);
        upgradeMessageTitle.setText(R.string.firmware_upgrade_firmware_title);
        // getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX to keep the
        // value from being scaled a second time.
        upgradeMessageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_large));
        upgradeProgressLabel.setText(R.string.firmware_upgrade_firmware_downloading);
    }

    public void transferStarted() {
        verifyFragmentInProgress();
        upgradeProgressLabel.setText(R.string.firmware_upgrade_firmware_transferring);
    }

    public void setProgress(int index) {
        verifyFragmentInProgress();
        progressBar.setProgress(index);
    }

    public void transferApplying() {
        verifyFragmentInProgress();
        upgradeProgressLabel.setText(R.string.firmware_upgrade_firmware_applying_update);
    }

    public void upgradeCompleted() {
        // Sets the bar straight to 99. It does not call verifyFragmentInProgress, so this call
        // alone does not switch panels.
        progressBar.setProgress(99);
    }

    private void verifyFragmentInProgress() {
        // Switch to the progress view if the update button is still shown
        if (upgradeButtonContent.getVisibility() == View.VISIBLE) {
            transferDownloading();
        }
    }

    private void mapGUI(View parentView) {
        int duration = 2;
        upgradeButton = (Button) parentView.findViewById(R.id.firmware_upgrade_update_button);
        upgradeButton.setOnClickListener(this);
        upgradeProgressContent = parentView.findViewById(R.id.firmware_upgrade_progress_content);
        upgradeButtonContent = parentView.findViewById(R.id.firmware_upgrade_update_button_content);
        upgradeMessageLabel = (TextView) parentView.findViewById(R.id.firmware_upgrade_message);
        upgradeMessageTitle = (TextView) parentView.findViewById(R.id.firmware_upgrade_title);
        upgradeProgressLabel = (TextView) parentView.findViewById(R.id.firmware_upgrade_progress_label);
        upgradeButtonErrorLabel = (TextView) parentView.findViewById(R.id.firmware_upgrade_update_button_error_label);
        // Fills the duration message with the values 2 and 5 as its two format arguments.
        // transferDownloading later replaces this text.
        upgradeMessageLabel.setText(String.format(getResources().getString(R.string.firmware_upgrade_duration_label), duration, 5));
        progressBar = (ProgressBar) parentView.findViewById(R.id.firmware_upgrade_progressbar);
        // Initial state: the button panel is visible and the progress panel stays hidden until a
        // transfer begins.
        upgradeProgressContent.setVisibility(View.INVISIBLE);
        upgradeButtonContent.setVisibility(View.VISIBLE);
    }

    public interface OnFragmentInteractionListener {
        void onClickUpdate();
    }
}
