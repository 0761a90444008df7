/*
 * Extends the version check with an authentication step for the connected flow generator. A
 * request flagged KEY_DATA_CHECK_AUTHENTICATION stores the service, responder and fgIdentifier on
 * the handler and asks for a session key; any other request goes to VersionHandler. After a
 * version response, onVersionSaved picks a flow generator state in this order: firmware upgrade
 * required, app upgrade required when the RPC sets are incompatible, upgrade completed when the
 * database holds a prior version, and otherwise a session key request. handleError retries the
 * version check once, then disconnects.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.model.SupportedRpcs;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.ipc.rmon.RmonFirmwareUpgradeNotification;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.RmonIpcDelegate;
import com.dorvedor.mon.model.json.FirmwareUpgradeSpec;
import com.dorvedor.mon.model.manager.MasterKeyStore;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.FirmwareUpgradeSpecFinder;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

import java.io.IOException;

public final class CheckAuthenticationHandler extends VersionHandler {
    /**
     * Static, so the count is shared across instances and kept between commands. It is reset
     * by onVersionSaved and when the final failure disconnects.
     */
    private static int consecutiveErrorCount = 0;

    /**
     * Builds the flag bundle that sends a request into the authentication branch of handleRequest
     * instead of the version check.
     */
    public static Bundle createAuthenticationBundle() {
        Bundle rpcBundle = new Bundle();
        rpcBundle.putBoolean("KEY_DATA_CHECK_AUTHENTICATION", true);
        return rpcBundle;
    }

    @Override
    public final void handleRequest(IpcRequest cmd, IpcClient ipcR, AccessoryService accessoryService,
                                    BluetoothController bluetoothController, CommandCallback callback) {
        boolean checkAuth = cmd.getBundle() != null && cmd.getBundle().getBoolean("KEY_DATA_CHECK_AUTHENTICATION");

        if(checkAuth){
            // These fields must be set before requestSessionKey, which reads accessoryService,
            // ipcResponder and fgIdentifier.
            this.accessoryService = accessoryService;
            this.ipcResponder = ipcR;
            this.fgIdentifier = accessoryService.getConnectionState().fgIdentifier;

            requestSessionKey();

            // The success reply is sent right after the session key request is dispatched, without
            // waiting for its outcome; an empty master key only changes the flow generator state.
            this.ipcResponder.sendResult(IpcResponseFactory.successResponse(cmd));
        }else {
            super.handleRequest(cmd, ipcR, accessoryService, bluetoothController, callback);
        }
    }

    @Override
    protected final void handleError(ErrorRpc errorResponse) {
        // First try again to get the Version RPC response
        if (++consecutiveErrorCount < 2) {
            // The count is pre-incremented: the first error makes it 1, which is below 2, so
            // CHECK_VERSION is sent again; the second error makes it 2 and takes the disconnect
            // branch.
            accessoryService.handleIpcMessage(ipcResponder, new IpcRequest(IpcCommand.CHECK_VERSION));
        }
        // One final failure; disconnect
        else {
            accessoryService.handleIpcMessage(ipcResponder, new IpcRequest(IpcCommand.DISCONNECT));
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "Not able to get Version RPC in " + consecutiveErrorCount + " attempts. Error:" + errorResponse.getMessage());
            consecutiveErrorCount = 0;
        }
    }

    @Override
    protected final void onVersionSaved(ResponseRpc responseRpc) {
        consecutiveErrorCount = 0; // reset after a successful response
        VersionRpc versionRpc = VersionRpc.fromJson(responseRpc.getResultJson().getAsJsonObject());

        FirmwareUpgradeSpec upgradeSpec = null;
        // Runs on every version response, before the spec search, so it happens whichever branch
        // follows.
        SharedPrefsNames.clearFirmwareState();
        if ((upgradeSpec = FirmwareUpgradeSpecFinder.findSpecForVersion(accessoryService.getContext(),
                versionRpc)) != null) {
            String message = String.format("Currently: App: %s, FG: %s: Sending FG upgrade " +
                            "available notification",
                    upgradeSpec.getUpgradeFile(), versionRpc.getFgSoftwareVersion());

            // The state is updated before the AVAILABLE notification is sent, and the notification
            // carries the upgrade file hash; this branch skips the RPC compatibility check.
            accessoryService.updateFlowGenState(FlowGenState.FIRMWARE_UPGRADE_REQUIRED);
            ipcResponder.sendNotification(new RmonFirmwareUpgradeNotification(RmonFirmwareUpgradeNotification.FirmwareUpgradePhase.AVAILABLE, upgradeSpec.getUpgradeFileHash()));
        } else {
            try {
                // Reads the app's own supported RPC list from the AppRpcSpec.json asset and
                // compares it with the list the flow generator reports.
                String specJson = RMONTools.readAssetAsString(RMONApplication.getInstance(), "AppRpcSpec.json");
                SupportedRpcs specs = GsonFactory.createGson().fromJson(specJson, SupportedRpcs.class);
                // Marked before the compatibility result is known, so it is set for compatible and
                // incompatible devices alike.
                SharedPrefsNames.markRpcsChecked();
                if (!specs.compatibleWith(versionRpc.getFlowGenerator().getSupportedRpcs())) {
                    // Set appropriate flow gen state
                    accessoryService.updateFlowGenState(FlowGenState.APP_UPGRADE_REQUIRED);
                } else {
                    Bundle bundleFgIdentifier = JsonBundles.createJsonBundle(fgIdentifier);

                    ResponseCallback<IpcResponse> cb = new ResponseCallback<IpcResponse>() {
                        @Override
                        public final void onResponse(RmonResponse<IpcResponse> response) {
                            if (!response.successful || response.content.data == null) {
                                String msg = "Error!! getting FgUpgradePostCondition from the Database: " + response.errorMessage;
                                AppLogger.logEvent(AppLogger.LogCategory.DBS, msg);
                            } else {
                                // A stored VersionRpc means a post-upgrade condition exists for
                                // this device, so the state becomes UPGRADE_COMPLETED and no
                                // session key is requested; without one, authentication goes
                                // ahead.
                                VersionRpc oldVersion = (VersionRpc) response.content.data.getSerializable(QueryResult.queryResultKey);
                                if (oldVersion != null) {
                                    accessoryService.updateFlowGenState(FlowGenState.UPGRADE_COMPLETED);
                                } else {
                                    requestSessionKey();
                                }
                            }
                        }
                    };

                    databaseApi.sendRequest(new DefaultCommand(IpcCommand.GET_FIRMWARE_UPGRADE_POST_CONDITION, bundleFgIdentifier, cb));
                }
            } catch (IOException e) {
                // A failed asset read is only logged; no flow generator state is set and no
                // session key is requested.
                AppLogger.logEvent(AppLogger.LogCategory.RPC,"Error!! Exception read assets AppRpcSpec: " + e.getClass() + " message:" + e.getMessage());
            }
        }
    }

    /**
     * Shared by the authentication branch of handleRequest and the database callback. The key
     * exchange is dispatched back through accessoryService as a GET_SESSION_KEY request with
     * BT_SERVICE origin, and its replies go through an RmonIpcDelegate that wraps the stored
     * responder.
     */
    protected final void requestSessionKey() {

        String masterKey = MasterKeyStore.getInstance().readMasterPairKey(fgIdentifier);

        // An empty stored key means there is no master pair key for this fgIdentifier, so the
        // state becomes NOT_AUTHENTICATED and no key exchange starts.
        if (masterKey.isEmpty()) {
            accessoryService.updateFlowGenState(FlowGenState.NOT_AUTHENTICATED);
        } else {
            accessoryService.handleIpcMessage(new RmonIpcDelegate(ipcResponder),
                    new IpcRequest(IpcCommand.GET_SESSION_KEY,
                            KeyExchangeHandler.bundleWithMasterPairKey(masterKey)
                            , null, IpcRequest.Origin.BT_SERVICE.name()));
        }
    }

}
