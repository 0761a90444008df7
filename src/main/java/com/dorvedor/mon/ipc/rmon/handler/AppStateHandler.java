/*
 * Records, under a shared lock, whether the app reports itself as in the background. On a switch
 * to foreground it also returns the subscription error notification stored in service preferences,
 * then clears it. isAppInBackground is a public static that starts at true and is guarded by the
 * public STATE_LOCK, so other code that reads it can take the same lock.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.ServicePreferences;

public class AppStateHandler implements RequestHandler {
    public static final String TAG = "c";

    public static Boolean isAppInBackground = true;

    public static final Object STATE_LOCK = new Object();

    @Override
    public void handleRequest(IpcRequest ipcCommand, IpcClient ipcClient, AccessoryService accessoryService, BluetoothController bluetoothController, CommandCallback commandCallback) {
        // Holding the lock across the update, reply and clearing means two overlapping state
        // requests cannot both send the same stored notification.
        synchronized (STATE_LOCK) {
            isAppInBackground = ipcCommand.getBundle().getBoolean("KEY_IS_APP_IN_BACKGROUND");

            AppLogger.logEvent(AppLogger.LogCategory.IPC, "App state. Received new state from App. isAppInBackground: " + isAppInBackground);

            if (isAppInBackground) {
                ipcClient.sendResult(IpcResponseFactory.successResponse(ipcCommand));
            } else {
                Bundle bundle = new Bundle();
                String lastError = ServicePreferences.getServiceInstance().getString("com.dorvedor.mon.service.preferences.subscription_notification");
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "App state. Sending missed error notification: " + lastError);
                bundle.putString("KEY_ERROR_NOTIFICATION", lastError);
                ipcClient.sendResult(IpcResponseFactory.successResponseWithBundle(ipcCommand, bundle));
                // Cleared only after the reply is sent, so a stored notification goes out with at
                // most one foreground report.
                ServicePreferences.getServiceInstance().putString("com.dorvedor.mon.service.preferences.subscription_notification", null);
            }
        }
    }

    /**
     * Creates the bundle telling whether the app is in the background.
     */
    public static Bundle createBackgroundStateBundle(boolean isAppInBackground) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_APP_IN_BACKGROUND", isAppInBackground);
        return bundle;
    }
}
