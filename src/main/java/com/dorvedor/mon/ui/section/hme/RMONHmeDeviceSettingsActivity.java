/*
 * Device settings screen used while no connection is ready, with the HME navigation drawer set up
 * and closed. As soon as the connection is ready, either on resume or when a ready status with an
 * identifier arrives, it slides to RMONHmeCurrentSettingsActivity and finishes. That is the
 * reverse of that activity's fallback to this one.
 */
package com.dorvedor.mon.ui.section.hme;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseHmeActivity;

public class RMONHmeDeviceSettingsActivity  extends BaseHmeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(BaseActivity.NavigationType.NAVIGATION_DRAWER, R.layout.activity_default);

        if (savedInstanceState == null) {
            showFragmentInBaseActivity(new RMONHmeDeviceSettingsFragment());
        }

        setTitle(R.string.hme_drawer_device_settings);
        drawerFragment.setup(R.id.fragment_drawer,(DrawerLayout) findViewById(R.id.drawer), toolbar);
        drawerFragment.closeDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isConnectionReady()) {
            showCurrentSettingsActivity();
        }
    }


    @Override
    public void handleSettingsResponse(SettingsResponse settingsResponse) {
    }


    @Override
    public void handleConnectionStatus(DeviceConnectionStatus deviceConnectionStatus) {
        super.handleConnectionStatus(deviceConnectionStatus);

        // The switch happens only while isAlive is true, after the superclass has handled the
        // status.
        if (deviceConnectionStatus.isReadyWithIdentifier() && isAlive) {
            showCurrentSettingsActivity();
        }
    }


    /**
     * Synchronized on this activity, so calls from onResume and from status updates run one at a
     * time.
     */
    private synchronized void showCurrentSettingsActivity() {
        startSlideActivity(RMONHmeCurrentSettingsActivity.class);
        finish();
    }

}
