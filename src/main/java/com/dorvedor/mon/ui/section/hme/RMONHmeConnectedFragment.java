/*
 * Displays the connected device's serial number and a disconnect button whose clicks go to the
 * host activity. onAttach requires the host to implement OnFragmentInteractionListener and keeps
 * it as the listener. onCreateView inflates the layout and wires up the button and the text view.
 * onResume then refreshes the serial number text from the shared connection status and the last
 * connected serial stored by AccountManager.
 */
package com.dorvedor.mon.ui.section.hme;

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

public class RMONHmeConnectedFragment extends Fragment {

    private OnFragmentInteractionListener listener;

    private TextView serialNumberTextView;

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hme_fragment_connected, container, false);
        mapGUI(v);
        return v;
    }

    private void mapGUI(View v) {
        View disconnectButton = v.findViewById(R.id.hme_connected_disconnect_button);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is set in onAttach, which runs before the view exists, so it is present
                // by the time this button can be clicked.
                listener.onClickDisconnect();
            }
        });
        serialNumberTextView = ((TextView)v.findViewById(R.id.hme_connected_serial_number));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that cannot receive the click fails at attach time rather than on the first
        // press.
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity + " must implement " + this.getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateSerialNumber();
    }

    private void updateSerialNumber() {
        DeviceConnectionStatus connectionStatus = IpcManager.getInstance().connectionStatus;
        // While the flow generator is not connected, the text is the label alone. When it is
        // connected, the stored serial is appended directly with no separator, so any spacing must
        // come from the label resource.
        String serialNumber = getResources().getString(R.string.hme_serial_number);
        if (connectionStatus.flowGenState.isConnected()) {
            // getActivity() is available here because onResume runs only while the fragment is
            // attached.
            serialNumber = serialNumber + AccountManager.getInstance().getLastConnectedFgSerialNumber(getActivity().getApplicationContext());
        }

        serialNumberTextView.setText(serialNumber);

    }


    /**
     * This interface must be implemented by activities that contain this fragment to allow an interaction
     * in this fragment to be communicated to the activity and potentially other fragments contained in that activity.
     */
    public static interface OnFragmentInteractionListener {

        public void onClickDisconnect();

    }

}
