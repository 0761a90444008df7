/*
 * Shows the static device settings layout; it holds no state and handles no events.
 */
package com.dorvedor.mon.ui.section.hme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvedor.airmini.china.R;

public class RMONHmeDeviceSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

     return inflater.inflate(R.layout.fragment_device_settings, container, false);
    }
}
