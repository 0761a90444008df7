/*
 * Base activity that drives the Bluetooth connection workflow from device discovery to a connected
 * flow generator. startPairingProcess either asks for Bluetooth to be enabled or opens the picker
 * dialog and sends DISCOVER. Discovery notifications arrive through handleRmonNotification, move
 * to the UI thread and update the picker. Picking a device sends CONNECT, shows a connecting
 * dialog and schedules a timeout, while handleConnectionStatus closes the dialogs once a connect
 * transition is seen. The picker, connecting dialog and discovery counters are shared state
 * touched from these paths, and workflowListener hears onConnectionStarted when the picker opens
 * and onConnectionFinished on each exit path.
 */
package com.dorvedor.mon.ui.base;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.ui.fragment.BluetoothPickerDialogFragment;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.ArrayList;

public abstract class BaseNewConnectionActivity extends BaseBluetoothActivity implements BluetoothPickerDialogFragment.OnPickedDevice {

    private static final String TAG = "BaseNewConnectionActivity";

    private static final String CLASS_NAME = BaseNewConnectionActivity.class.getSimpleName();
    private AlertDialog alertDialog;
    private BluetoothPickerDialogFragment pickerDialogFragment;
    /**
     * Starts as the shared no-op listener so every callback site can call it without a null check,
     * and onDestroy puts it back. Passing null to setWorkflowListener makes those later calls
     * throw NullPointerException.
     */
    private ConnectionWorkflowListener workflowListener = nullDeviceConnectionListener;

    // save state
    private long timeStamp;
    /**
     * Together with timeStamp, records when the latest discovery started and how many discovery
     * starts have happened since the last reset. The discovery-ended branch uses them to decide
     * whether to run discovery again.
     */
    private int discoveryAttempt;

    /**
     * Static do-nothing listener used as the default and after destruction, so callbacks after
     * teardown go nowhere.
     */
    private static final ConnectionWorkflowListener nullDeviceConnectionListener = new ConnectionWorkflowListener() {
        @Override
        public final void onConnectionStarted() {
        }

        @Override
        public final void onConnectionFinished() {
        }
    };

    public interface ConnectionWorkflowListener {
        void onConnectionStarted();

        void onConnectionFinished();
    }

    public void setWorkflowListener(ConnectionWorkflowListener workflowListener) {
        this.workflowListener = workflowListener;
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // If the flow generator became ready while the activity was away, any picker or connecting
        // dialog still open is closed. Otherwise an idle picker is handed an empty list.
        if (IpcManager.getInstance().connectionStatus.flowGenState.isReady()) {
            dismissDialogs();
        } else if (pickerDialogFragment != null && pickerDialogFragment.isResumed()) {
            if (!pickerDialogFragment.isDiscovering()) {
                pickerDialogFragment.refreshDeviceList(new ArrayList<BluetoothDevice>());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request or result code, is reported to the listener
        // as the end of the workflow.
        workflowListener.onConnectionFinished();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        workflowListener = nullDeviceConnectionListener;
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public void startPairingProcess() {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The picker opens only when Bluetooth is on or no adapter exists at all. A disabled
        // adapter goes through checkBluetoothEnabled instead.
        if ((mBluetoothAdapter != null) && (!mBluetoothAdapter.isEnabled())) {
            checkBluetoothEnabled(true);
        } else {
            showDevicePickerDialog();
        }
    }

    /**
     * Disconnect the fg, or discard the pair key
     */
    public void performDisconnect() {
        // When the connection is ready with an identifier, the pair key is discarded instead of
        // sending a plain disconnect.
        IpcCommand command = IpcManager.getInstance().connectionStatus.isReadyWithIdentifier() ? IpcCommand.DISCARD_PAIR_KEY : IpcCommand.DISCONNECT;
        IpcManager.sendCommand(command);
    }

    public void showQRDisconnectDeviceDialog(final boolean showKeyboard) {
        // Cancel handler: when showKeyboard is set, it forces the soft keyboard back up after the
        // dialog closes.
        RMONDialogFragment.OnClickDialogButton listener = new RMONDialogFragment.OnClickDialogButton() {
            @Override
            public void onClick() {
                if (showKeyboard) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        };
        RMONDialogFragment.OnClickDialogButton positiveListener = new RMONDialogFragment.OnClickDialogButton() {
            @Override
            public void onClick() {
                performDisconnect();
            }
        };

        RMONDialogFragmentFactory.confirmationDialog(R.string.dialog_disconnect_qr_warning, R.string.cancel, listener, R.string.dialog_disconnect_qr_button, positiveListener).show(this);
    }

    /**
     * Clean up the timestamp and attempts
     */
    private void resetTimeStampAttempts() {
        timeStamp = 0;
        discoveryAttempt = 0;
    }

    /**
     * shows the discovery fragment dialog
     */
    private void showDevicePickerDialog() {
        new StringBuilder()
            .append(CLASS_NAME)
            .append(" showDevicePickerDialog ");

        //onConnection started
        workflowListener.onConnectionStarted();

        // show discovery fragment instead
        pickerDialogFragment = BluetoothPickerDialogFragment.newInstance();
        // The activity registers itself so the picker's choice comes back through onSelectedDevice
        // or onNothingSelected.
        pickerDialogFragment.setOnPickedDeviceListener(this);
        pickerDialogFragment.show(this);

        // first one, clean old attempts
        resetTimeStampAttempts();

        IpcManager.sendCommand(IpcCommand.DISCOVER);
    }

    /**
     * Init the connection indicating we started to connect and save time event into analytics
     */
    @Override
    public void onSelectedDevice(BluetoothDevice device) {
        // clean up old times
        resetTimeStampAttempts();

        AnalyticsTracker.getInstance().startTimedEvent(AnalyticsEvent.BT_CONNECT_START);
        AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "CONNECT_START");

        // on selected dismisses the picker dialog
        dismissPickerDialog();

        // The connecting dialog receives the same workflow listener, and the reference is kept so
        // the timeout or a connect event can dismiss it.
        alertDialog = RMONDialogFragment.createConnectingDialog(workflowListener, this, device.getName());
        alertDialog.show();

        new StringBuilder()
            .append(CLASS_NAME)
            .append(" onSelectedDevice ");
        // get connection parameters, device
        Bundle parameters = new Bundle();
        parameters.putParcelable("KEY_CONNECT_DEVICE", device);

        // The chosen device travels in the bundle under KEY_CONNECT_DEVICE.
        IpcManager.sendCommandWithCallback(IpcCommand.CONNECT, parameters, timeoutUserActionCallback);

        // now time out the dialog and notify a timeout
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                //if no response then time out connection
                if (!IpcManager.getInstance().connectionStatus.flowGenState.isConnected()) {
                    AnalyticsTracker.getInstance().endTimedEvent(AnalyticsEvent.BT_CONNECT_START);
                    AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.BT_CONNECT_ERROR);
                    AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "CONNECT_ERROR");
                }
                workflowListener.onConnectionFinished();
            }
        }, IpcCommand.CONNECT.timeout + 25 * 1000L);
    }

    @Override
    public void onNothingSelected() {
        // Dropping the picker reference makes handleNotification ignore any later discovery
        // notifications.
        workflowListener.onConnectionFinished();
        pickerDialogFragment = null;
    }

    @Override
    public void handleConnectionStatus(DeviceConnectionStatus connectionStatus) {
        super.handleConnectionStatus(connectionStatus);
        new StringBuilder()
            .append(getClass().getSimpleName())
            .append(" handleConnectionStatus: ")
            .append(connectionStatus)
            .append(" workflowListener:")
            .append(workflowListener);
        //listen for connections, dismiss dialogs (picker dialog and alert one)
        boolean connectEvent = ((!connectionStatus.previousFgState.isConnected()) && connectionStatus.flowGenState.isConnected());
        if (connectEvent) {

            // stop the flurry "connecting" timer
            AnalyticsTracker.getInstance().endTimedEvent(AnalyticsEvent.BT_CONNECT_START);
            AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.BT_CONNECT_SUCCESS);
            AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "CONNECT_SUCCESS");

            dismissDialogs();
        }
    }

    private void dismissDialogs() {
        // Posted with runOnUiThread because connection-status callbacks may arrive off the UI
        // thread, and dialogs must be dismissed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                dismissPickerDialog();
                workflowListener.onConnectionFinished();
            }
        });
    }

    /**
     * Discover devices handler, dispatched to the UI thread.
     */
    @Override
    public void handleRmonNotification(final RmonNotification notification) {
        super.handleRmonNotification(notification);
        // Moves handling to the UI thread so the picker and the discovery counters are only
        // changed from one thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleNotification(notification);
            }
        });
    }

    /**
     * Helper non sync method
     */
    private void handleNotification(RmonNotification notification) {
        // Notifications are ignored when no picker is tracked or the flow generator is already
        // connected.
        if (pickerDialogFragment == null) {
            return;
        }
        if (IpcManager.getInstance().connectionStatus.flowGenState.isConnected()) {
            return;
        }
        switch (notification.getType()) {
            case DEVICE_DISCOVERED:
                handleDeviceDiscoveredNotification(notification, pickerDialogFragment);
                break;
            case BLUETOOTH_DISCOVERY_STARTED:
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.BT_DISCOVERY_START);
                AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "DISCOVERY_START");

                timeStamp = System.currentTimeMillis();
                // Each discovery start stamps the time and bumps the attempt count that the ended
                // branch reads.
                discoveryAttempt++;
                pickerDialogFragment.onDiscoverDevicesStarted();
                break;
            case BLUETOOTH_DISCOVERY_ENDED:
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.BT_DISCOVERY_END);
                AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "DISCOVERY_END");

                // now check the delta in time
                boolean doubleDiscovery = ((System.currentTimeMillis() - timeStamp) < 17000L) && discoveryAttempt < 2;
                if (doubleDiscovery) {
                    IpcManager.sendCommand(IpcCommand.DISCOVER);
                } else {
                    resetTimeStampAttempts();
                    pickerDialogFragment.onDiscoverDevicesEnded();
                }
                break;
        }
    }

    /**
     * Handle device discover notification, responding with a list of devices
     */
    private void handleDeviceDiscoveredNotification(RmonNotification notification, final BluetoothPickerDialogFragment pickerDialogFragment) {
        Bundle bundle = notification.getExtras();
        if (bundle == null) {
            return;
        }
        // A notification without extras or without a device list leaves the picker unchanged.
        ArrayList<BluetoothDevice> devices = bundle.getParcelableArrayList("KEY_DEVICE_DISCOVERED");
        if (devices != null) {
            pickerDialogFragment.refreshDeviceList(devices);
        }
    }

    protected void dismissPickerDialog() {
        // Dismissed only while resumed; the reference is kept otherwise so that it can be
        // dismissed on return.
        if (pickerDialogFragment != null && pickerDialogFragment.isResumed()) {
            pickerDialogFragment.dismiss();
            pickerDialogFragment = null;
        }
    }

}
