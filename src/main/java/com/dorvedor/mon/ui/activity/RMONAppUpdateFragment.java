/*
 * Builds the update screen's content by inflating the layout and filling the version label. The
 * label text comes from formatting the app_version_label string with the version reported by the
 * application singleton.
 */
package com.dorvedor.mon.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;

public class RMONAppUpdateFragment extends Fragment {
    private TextView appVersionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentViews = inflater.inflate(R.layout.fragment_app_update, container, false);

        mapGUI(fragmentViews);

        return fragmentViews;
    }

    private void mapGUI(View view) {
        appVersionText = (TextView) view.findViewById(R.id.app_version_label);

        // The string resource must hold a format placeholder. Without one, String.format drops the
        // version and the label shows only the fixed text.
        appVersionText.setText(String.format(getString(R.string.app_version_label), RMONApplication.getInstance().getAppVersion()));
    }
}
