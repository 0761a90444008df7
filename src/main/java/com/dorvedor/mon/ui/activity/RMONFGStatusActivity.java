/*
 * Shows the flow generator's connection state, swapping between a connect fragment and a connected
 * fragment as the state changes. If a firmware upgrade is required at creation, it forwards to the
 * upgrade screen and finishes. onPostResume picks the fragment from isConnectionReady, and
 * handleConnectionStatus compares each new status with the type of fragment on screen.
 * needToCreateNewFragment blocks any swap to the same type or while commits are not allowed. When
 * clinical mode is allowed, a gesture on the detection area opens the HME welcome screen.
 */
package com.dorvedor.mon.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseNewConnectionActivity;
import com.dorvedor.mon.ui.fragment.RMONConnectFragment;
import com.dorvedor.mon.ui.fragment.RMONConnectedFragment;
import com.dorvedor.mon.ui.listener.GestureDetector;
import com.dorvedor.mon.ui.navigation.DefaultConnectionStatusHandler;
import com.dorvedor.mon.ui.navigation.SupportNewDataSnackBar;
import com.dorvedor.mon.ui.section.hme.RMONHmeWelcomeActivity;

public class RMONFGStatusActivity extends BaseNewConnectionActivity implements RMONConnectFragment.OnFragmentInteractionListener, RMONConnectedFragment.OnFragmentInteractionListener, GestureDetector.OnGestureDetectorListener, SupportNewDataSnackBar {

    /**
     * The type of this fragment records which connection state is currently displayed;
     * handleConnectionStatus and the swap guards test it with instanceof.
     */
    private Fragment fragment;
    private DefaultConnectionStatusHandler connectionStatusHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so no layout or handler is created when forwarding to the
        // upgrade screen.
        if (IpcManager.getInstance().connectionStatus.flowGenState == FlowGenState.FIRMWARE_UPGRADE_REQUIRED) {
            startActivity(RMONFirmwareUpgradeActivity.class);
            finish();
            return;
        }

        connectionStatusHandler = new DefaultConnectionStatusHandler(this);
        // The caller may pass a navigation type; without one the screen uses MODAL_CLOSE.
        BaseActivity.NavigationType navigationType = (BaseActivity.NavigationType) getIntent().getSerializableExtra("com.dorvedor.mon.ui.base.navigation_type");
        if (navigationType == null) {
            navigationType = BaseActivity.NavigationType.MODAL_CLOSE;
        }
        setContentView(navigationType, R.layout.activity_default_footer);

        // Defaults to true, so the gesture is enabled unless the caller explicitly passes false.
        boolean isAllowedClinicalMode = getIntent().getBooleanExtra("com.dorvedor.mon.ui.base.is_allowed_clinical_mode", true);
        setFooter(findViewById(R.id.ll_footer));
        setStatusBarLightTheme();

        if (isAllowedClinicalMode) {
            findViewById(R.id.base_view_detection_area).setOnTouchListener(new GestureDetector(this));
        }

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
        showDeviceDisconnectedToastIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (navigationType == BaseActivity.NavigationType.NAVIGATION_STEPPER) {
            stepperView.setStepReached(MaskModelRegistry.getInstance().getRegistrationData().getStepReached());
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs on every resume, but needToCreateNewFragment keeps an identical fragment from being
        // replaced each time.
        if (isConnectionReady()) {
            showConnectedFragment();
        } else {
            showConnectFragment();
        }
    }

    // Fragments
    private void showConnectedFragment() {
        if (!needToCreateNewFragment(RMONConnectedFragment.class)) {
            return;
        }

        // The field is updated before showing, so later instanceof checks see the new state.
        fragment = new RMONConnectedFragment();

        Bundle args = new Bundle();
        args.putBoolean("com.dorvedor.mon.ui.base.show_snack_bar", true);
        fragment.setArguments(args);

        // Open dialogs are dismissed only on the way to the connected fragment.
        dismissDialogFragments();
        showFragmentInBaseActivity(fragment);
        setModalRightIconVisibility(View.INVISIBLE);
    }

    private void showConnectFragment() {
        if (!needToCreateNewFragment(RMONConnectFragment.class)) {
            return;
        }

        fragment = new RMONConnectFragment();

        Bundle args = new Bundle();
        args.putBoolean("com.dorvedor.mon.ui.base.patient_mode_connect", true);
        fragment.setArguments(args);

        showFragmentInBaseActivity(fragment);
        setModalRightIconVisibility(View.VISIBLE);
        // The connect fragment also acts as the workflow listener for the pairing steps.
        setWorkflowListener((RMONConnectFragment) fragment);
    }

    private boolean needToCreateNewFragment(Class<?> clazz) {
        // Example: with the connected fragment shown and RMONConnectFragment requested, this is
        // false and a swap happens. When isAvailableToCommit is false no swap occurs, and it is
        // only retried on the next resume or status change.
        boolean isSameFragment = fragment != null && clazz.isInstance(fragment);
        return isAvailableToCommit && !isSameFragment;
    }

    // Listeners
    @Override
    public void onSingleTap() { }

    // IpcListener
    @Override
    public void handleConnectionStatus(final DeviceConnectionStatus connectionStatus) {
        super.handleConnectionStatus(connectionStatus);

        // The flags are computed on the calling thread from the fragment shown at that moment,
        // then used inside the posted runnable.
        final boolean hasBeenConnected = fragment instanceof RMONConnectFragment && connectionStatus.flowGenState.isReady();
        final boolean hasBeenDisconnected = fragment instanceof RMONConnectedFragment && !connectionStatus.flowGenState.isReady();
        // A just-dropped connection counts as a failure only while the connect fragment is shown.
        final boolean connectionHasFailed = fragment instanceof RMONConnectFragment && connectionStatus.hasJustDisconnected();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasBeenConnected) {
                    showConnectedFragment();
                } else if (hasBeenDisconnected || connectionHasFailed) {
                    showConnectFragment();
                    showDeviceDisconnectedToast();
                }
            }
        });
        // The handler receives every status straight away, without waiting for the posted fragment
        // swap.
        connectionStatusHandler.handleConnectionStatus(connectionStatus);
    }

    private void handleNotificationSyncingGld(final RmonNotification notification) {
        // The payload is cast to Boolean and is ignored unless the connected fragment is shown.
        if (fragment instanceof RMONConnectedFragment) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((RMONConnectedFragment) fragment).showSyncInProgress((Boolean) notification.getPayload());
                }
            });
        }
    }

    @Override
    public void handleRmonNotification(RmonNotification notification) {
        super.handleRmonNotification(notification);

        switch (notification.getType()) {
            case SYNCING_GLD:
                handleNotificationSyncingGld(notification);
                break;
        }
    }

    // HME
    @Override
    public void onGestureDetected() {
        // Finishing keeps back from returning to this screen from the HME flow.
        startSlideActivity(RMONHmeWelcomeActivity.class);
        finish();
    }

    // OnFragmentInteractionListener
    @Override
    public void onClickConnect() {
        startPairingProcess();
    }

    // Permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the current fragment and are dropped when none is shown.
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Modal Toolbar
    @Override
    public void onModalLeftIconPressed() {
        onBackPressed();
    }

    @Override
    public void onModalRightIconPressed() {
        Bundle args = new Bundle();
        args.putBoolean("com.dorvedor.mon.ui.base.help_type", true);
        startActivity(RMONConnectionHelpActivity.class, args, R.anim.slide_up_in, R.anim.no_anim);
    }

    @Override
    public void onClickDone() {
        // Done calls the inherited back handling directly.
        super.onBackPressed();
    }
}
