/*
 * Shows either general connection help or QR instructions, chosen by the help_type extra. While it
 * is open, a disconnect sets RESULT_OK with device_just_disconnected, so the authentication
 * activity that opened it with request code 2 finishes when the result returns. It then starts the
 * connect activity with a disconnect toast.
 */
package com.dorvedor.mon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONConnectionHelpFragment;
import com.dorvedor.mon.ui.fragment.RMONQRInstructionFragment;
import com.dorvedor.mon.ui.navigation.AuthenticationWorkflow;
import com.dorvedor.mon.utils.preferences.AppPreferences;

public class RMONConnectionHelpActivity extends BaseBluetoothActivity implements AuthenticationWorkflow {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(BaseActivity.NavigationType.MODAL_CLOSE, R.layout.activity_default);

        // A missing extra defaults to true, the general help fragment.
        boolean helpType = getIntent().getBooleanExtra("com.dorvedor.mon.ui.base.help_type", true);

        if (helpType) {
            this.showFragmentInBaseActivity(new RMONConnectionHelpFragment());
        } else {
            this.showFragmentInBaseActivity(new RMONQRInstructionFragment());
        }

        this.textViewTitle.setText(R.string.connection_help);
        setStatusBarLightTheme();
    }

    @Override
    public void handleConnectionStatus(DeviceConnectionStatus status) {
        super.handleConnectionStatus(status);

        // Statuses reporting a connected flow generator need no action here.
        if (status.flowGenState.isConnected()) return;

        AppPreferences.getAppInstance();
        boolean isClinicalMode = AppPreferences.getBoolean("com.dorvedor.mon.app.preferences.clinical_mode");

        Intent intent = new Intent();
        intent.putExtra("com.dorvedor.mon.ui.base.device_just_disconnected", true);
        // The result is set before navigating so the calling activity receives the disconnect
        // flag.
        setResult(Activity.RESULT_OK, intent);
        this.startConnectActivityWithDisconnectToast(isClinicalMode);
    }
}
