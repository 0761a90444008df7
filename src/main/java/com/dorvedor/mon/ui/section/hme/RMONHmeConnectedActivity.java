/*
 * Screen shown while the device is connected. It hosts RMONHmeConnectedFragment and forwards that
 * fragment's disconnect button to performDisconnect. In onResume and on each connection update it
 * checks isConnectionReady, and once that is false it replaces itself with RMONHmeConnectActivity.
 * The two activities therefore hand over to each other as the connection comes and goes.
 */
package com.dorvedor.mon.ui.section.hme;

import android.os.Build;
import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseNewConnectionActivity;

public class RMONHmeConnectedActivity extends BaseNewConnectionActivity implements RMONHmeConnectedFragment.OnFragmentInteractionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(BaseActivity.NavigationType.MODAL_CLOSE, R.layout.activity_default);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_white_background));
        }
        setStatusBarLightTheme();

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // existing one.
        if (savedInstanceState == null) {
            showFragmentInBaseActivity(new RMONHmeConnectedFragment());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isConnectionReady()) {
            startActivity(RMONHmeConnectActivity.class);
            finish();
        }
    }

    @Override
    public void onModalLeftIconPressed() {
        onBackPressed();
    }


    @Override
    public void onClickDisconnect() {
        performDisconnect();
    }


    @Override
    public void handleConnectionStatus(DeviceConnectionStatus deviceConnectionStatus) {
        super.handleConnectionStatus(deviceConnectionStatus);

        if (!isConnectionReady()) {
            startActivity(RMONHmeConnectActivity.class);
            finish();
        }

    }

}
