/*
 * Shows the device connect screen. It hosts RMONConnectFragment, starts pairing when the fragment
 * asks, and moves on to RMONHmeConnectedActivity once the connection is ready. Before building any
 * UI, onCreate redirects to RMONFirmwareUpgradeActivity when the shared IpcManager status reports
 * that a firmware upgrade is required. Connection updates arrive through handleConnectionStatus.
 * Updates that are not yet ready go to a DefaultConnectionStatusHandler created in onCreate, after
 * a disconnect toast is shown if the device has just dropped.
 */
package com.dorvedor.mon.ui.section.hme;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ui.activity.RMONConnectionHelpActivity;
import com.dorvedor.mon.ui.activity.RMONFirmwareUpgradeActivity;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseNewConnectionActivity;
import com.dorvedor.mon.ui.fragment.RMONConnectFragment;
import com.dorvedor.mon.ui.navigation.DefaultConnectionStatusHandler;

public class RMONHmeConnectActivity extends BaseNewConnectionActivity implements RMONConnectFragment.OnFragmentInteractionListener {

    private DefaultConnectionStatusHandler connectionStatusHandlerDelegate;
    private RMONConnectFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning right after finish() skips setContentView and the fragment setup, so none of
        // the fields below is initialised for this instance.
        if (IpcManager.getInstance().connectionStatus.flowGenState == FlowGenState.FIRMWARE_UPGRADE_REQUIRED) {
            startActivity(RMONFirmwareUpgradeActivity.class);
            finish();
            return;

        }
        connectionStatusHandlerDelegate = new DefaultConnectionStatusHandler(this);
        setContentView(BaseActivity.NavigationType.MODAL_CLOSE, R.layout.activity_default_footer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_white_background));
        }
        setStatusBarLightTheme();

        textViewTitle.setText(R.string.start_setup_connect_title);
        modalRightIcon.setVisibility(View.VISIBLE);

        // fragment is an instance field and is null in every newly created activity, so this
        // branch runs on each creation, including recreation from saved state.
        if (savedInstanceState == null || fragment == null) {
            fragment = new RMONConnectFragment();
            showFragmentInBaseActivity(fragment);

            setWorkflowListener(fragment);
        }

        // INVISIBLE hides the footer but keeps its space in the layout.
        findViewById(R.id.ll_footer).setVisibility(View.INVISIBLE);

        // Notify the user if the device was disconnected
        showDeviceDisconnectedToastIfNeeded();
    }


    @Override
    public void onResume() {
        super.onResume();

        // A ready connection on resume skips straight past this screen. The else branch relies on
        // fragment having been set in onCreate.
        if (isConnectionReady()) {
            startActivity(RMONHmeConnectedActivity.class);
            finish();
        }else {
            fragment.showMargins();
        }
    }



    @Override
    public void onModalRightIconPressed() {
        Bundle bundle = new Bundle();
        // Passes this key set to true to the help screen, which opens with a slide-up animation
        // while this screen stays still (no_anim).
        bundle.putBoolean("com.dorvedor.mon.ui.base.help_type", true);
        startActivity(RMONConnectionHelpActivity.class, bundle, R.anim.slide_up_in, R.anim.no_anim);
    }

    @Override
    public void onModalLeftIconPressed() {
        onBackPressed();
    }


    @Override
    public void onClickConnect() {
        startPairingProcess();
    }


    @Override
    public void handleConnectionStatus(final DeviceConnectionStatus deviceConnectionStatus) {
        super.handleConnectionStatus(deviceConnectionStatus);
        // Open dialog fragments are dismissed before sliding to the connected screen. Unlike
        // onResume, this path does not finish this activity.
        if (isConnectionReady()) {
            dismissDialogFragments();
            startSlideActivity(RMONHmeConnectedActivity.class);
        }else {
            if (deviceConnectionStatus.hasJustDisconnected()) {
                // The toast is posted to the UI thread because this callback is not guaranteed to
                // run on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDeviceDisconnectedToast();
                    }
                });
            }
            connectionStatusHandlerDelegate.handleConnectionStatus(deviceConnectionStatus);
        }
    }
}
