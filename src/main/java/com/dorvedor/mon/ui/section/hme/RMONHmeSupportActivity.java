/*
 * Support section of the HME drawer. It highlights the SUPPORT entry, takes its title from that
 * entry's string resource, hosts RMONHmeSupportFragment, and forwards each support item click to
 * the clicked SupportModel. Like the current settings screen, it keeps a receiver for the exit
 * broadcast registered from resume until destroy.
 */
package com.dorvedor.mon.ui.section.hme;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.ui.adapter.SupportAdapter;
import com.dorvedor.mon.ui.adapter.SupportModel;
import com.dorvedor.mon.ui.base.BaseHmeActivity;
import com.dorvedor.mon.ui.navigation.NavigationDrawerSection;

public class RMONHmeSupportActivity extends BaseHmeActivity implements SupportAdapter.ClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        currentNavScreen = NavigationDrawerSection.HME_SECTION_INDEX.SUPPORT.ordinal();
        drawerFragment.selectedItem(currentNavScreen);
        // Looking the entry up by SUPPORT's ordinal relies on HME_DRAWER_SECTIONS being in enum
        // order: index 1 yields hme_drawer_support.
        setTitle(NavigationDrawerSection.HME_DRAWER_SECTIONS.get(NavigationDrawerSection.HME_SECTION_INDEX.SUPPORT.ordinal()).getResourceString());

        if (savedInstanceState == null) {
            showFragmentInBaseActivity(new RMONHmeSupportFragment());
        }
    }

    @Override
    public void onResume() {
        // Registered before super.onResume, replacing any earlier registration, and removed in
        // onDestroy, matching RMONHmeCurrentSettingsActivity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                exitBroadcastReceiver, new IntentFilter("com.dorvedor.mon.ui.base.exit_clinical_mode"));

        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitBroadcastReceiver);
        } catch (Exception e) {
            // Receiver cleanup failures are ignored
        }
        super.onDestroy();
    }


    @Override
    public void handleSettingsResponse(SettingsResponse settingsResponse) {

    }


    @Override
    public void onClick(SupportModel model) {
        // Each model decides what its click does and receives this activity to act on.
        model.onClick(this);
    }
}
