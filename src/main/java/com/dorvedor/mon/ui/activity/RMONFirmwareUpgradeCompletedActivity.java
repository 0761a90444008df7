/*
 * Shown after a finished upgrade. On every resume it clears the stored Bluetooth address on the
 * database record for the current device identifier. Back, the close icon and
 * continueAuthentication all lead to one step: a CHECK_VERSION request carrying an authentication
 * bundle. waitingResponse keeps repeated presses to one request in flight, and a failed response
 * or a disconnected device finishes the screen. Any connection status update finishes it too,
 * first opening authentication when the device reports NOT_AUTHENTICATED.
 */
package com.dorvedor.mon.ui.activity;

import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.handler.CheckAuthenticationHandler;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONFirmwareUpgradeCompleteFragment;
import com.dorvedor.mon.ui.navigation.SupportNewDataSnackBar;
import com.dorvedor.mon.ui.navigation.UpgradeWorkflow;

public class RMONFirmwareUpgradeCompletedActivity extends BaseBluetoothActivity implements RMONFirmwareUpgradeCompleteFragment.OnFragmentInteractionListener, SupportNewDataSnackBar, UpgradeWorkflow {

    /**
     * True from sending CHECK_VERSION until its callback runs; also reset in onCreate.
     */
    private boolean waitingResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(NavigationType.MODAL_CLOSE, R.layout.activity_default_footer);
		this.getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
		this.setStatusBarLightTheme();
        this.setFooter(findViewById(R.id.ll_footer));

        waitingResponse = false;

		if (savedInstanceState == null) {
			this.showFragmentInBaseActivity(new RMONFirmwareUpgradeCompleteFragment());
		}
    }
	
	@Override
    public void handleConnectionStatus(DeviceConnectionStatus connectionStatus) {
        if (connectionStatus.flowGenState == FlowGenState.NOT_AUTHENTICATED) {
            this.startSlideActivity(RMONAuthenticationActivity.class);
        }
	    this.finish();
    }

    @Override
	public void onBackPressed() {
        upgradeCompletedContinue();
	}

	@Override
	public void continueAuthentication() {
        upgradeCompletedContinue();
	}

	@Override
	public void onModalLeftIconPressed() {
        upgradeCompletedContinue();
	}

    private void upgradeCompletedContinue() {
        if (waitingResponse) return;

        waitingResponse = true;
        ResponseCallback callback = new ResponseCallback<IpcResponse>() {
            @Override
            public void onResponse(RmonResponse<IpcResponse> response) {
                waitingResponse = false;
                // On success with a connected device the screen stays open, leaving closing to
                // handleConnectionStatus.
                if (!response.successful || !IpcManager.getInstance().connectionStatus.flowGenState.isConnected()) {
                    finish();
                }
            }
        };

        IpcManager.getInstance().sendRequest(new IpcRequest(IpcCommand.CHECK_VERSION, CheckAuthenticationHandler.createAuthenticationBundle(), callback));
    }

    /**
     * Clears the stored Bluetooth address and saves the device record for the current
     * identifier. This runs on every resume.
     */
    private void eraseFirmwareUpgradePostCondition() {
        String fgIdentifier = IpcManager.getInstance().connectionStatus.fgIdentifier;
        FgDevice fgDevice = DatabaseManager.getInstance().findFgDevice(fgIdentifier);
        // With no record for the identifier, there is nothing to clear.
        if (fgDevice == null) return;
        fgDevice.bluetoothAddress = null;
        fgDevice.update();
    }

    @Override
    public void onResume() {
        super.onResume();
        eraseFirmwareUpgradePostCondition();
    }
}
