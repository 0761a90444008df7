/*
 * Shows a fixed help screen for QR code scanning: onCreateView inflates its layout without
 * attaching it to the container, and the fragment keeps no state or listeners.
 */
package com.dorvedor.mon.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvedor.airmini.china.R;

public class RMONQRInstructionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parentView = inflater.inflate(R.layout.fragment_qr_scan_help, container, false);
        return parentView;
    }
}
