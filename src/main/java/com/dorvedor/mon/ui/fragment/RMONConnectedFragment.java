package com.dorvedor.mon.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.manager.AccountManager;

/**
 * Patient counterpart of RMONHmeConnectedFragment: the connected device's serial number, a sync
 * indicator and a Done button that reports to the host activity.
 */
public class RMONConnectedFragment extends Fragment implements View.OnClickListener {

    /**
     * Null outside the onAttach to onDetach span, when clicks are ignored.
     */
    private OnFragmentInteractionListener listener = null;

    private TextView serialNumberTextView;
    private View syncProgressView;

    public RMONConnectedFragment() {
        // empty constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the callback interface, or attaching fails with
        // ClassCastException.
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_connected, container, false);
        mapGUI(v);
        return v;
    }

    private void mapGUI(View v) {
        serialNumberTextView = (TextView) v.findViewById(R.id.connected_serial_number);
        syncProgressView = v.findViewById(R.id.connected_sync_progress);
        v.findViewById(R.id.connected_done_button).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume so the shown serial matches the current connection state.
        updateSerialNumber();
    }

    private void updateSerialNumber() {
        DeviceConnectionStatus connectionStatus = IpcManager.getInstance().connectionStatus;
        String serialNumber = getResources().getString(R.string.hme_serial_number);
        // While not connected, only the label is shown.
        if (connectionStatus.flowGenState.isConnected()) {
            serialNumber = serialNumber + AccountManager.getInstance().getLastConnectedFgSerialNumber(getActivity().getApplicationContext());
        }

        serialNumberTextView.setText(serialNumber);
    }

    /**
     * Shows or hides the sync indicator while the device's logged data is read. A call before the
     * view exists is ignored.
     */
    public void showSyncInProgress(boolean inProgress) {
        if (syncProgressView == null) {
            return;
        }
        syncProgressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.connected_done_button) {
            listener.onClickDone();
        }
    }

    /**
     * This interface must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {

        void onClickDone();
    }
}
