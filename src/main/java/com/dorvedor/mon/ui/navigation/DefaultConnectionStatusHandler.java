package com.dorvedor.mon.ui.navigation;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ui.activity.RMONAuthenticationActivity;
import com.dorvedor.mon.ui.base.BaseNewConnectionActivity;

/**
 * Status handling shared by the connect screens, for what neither they nor BaseBluetoothActivity
 * handle themselves: a device that connects but still needs its passkey (NOT_AUTHENTICATED) opens
 * the authentication screen.
 */
public class DefaultConnectionStatusHandler {

    private final BaseNewConnectionActivity activity;
    /**
     * Set once the authentication screen was started for the current NOT_AUTHENTICATED state, so
     * repeated statuses with that state do not open it again. Any other state clears it.
     */
    private boolean authenticationStarted;

    public DefaultConnectionStatusHandler(BaseNewConnectionActivity activity) {
        this.activity = activity;
    }

    /**
     * May be called on any thread; the screen is started on the UI thread.
     */
    public void handleConnectionStatus(DeviceConnectionStatus status) {
        if (status.flowGenState != FlowGenState.NOT_AUTHENTICATED) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    authenticationStarted = false;
                }
            });
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isAlive() && !authenticationStarted) {
                    authenticationStarted = true;
                    activity.startModalActivity(RMONAuthenticationActivity.class);
                }
            }
        });
    }
}
