/*
 * Takes the device's version reply as raw JSON and stores it with the handler's fgIdentifier
 * through a database command. The reply is dropped if Bluetooth is no longer connected. A
 * successful store calls onVersionSaved, empty here and open to subclasses; a failed store is
 * turned into an ErrorRpc carrying the database's code and message and passed to handleError.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.request.VersionUpdateRequest;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;

public class VersionHandler extends RpcHandler {

    @Override
    protected void processRpcResponse(ResponseRpc rpc) {

        String versionResponse = rpc.getResultJson().toString();

        // Checked after reading the reply but before any save, so nothing is stored for a device
        // that has disconnected.
        if(bluetoothManager.getConnectedDevice() == null) {
            AppLogger.logEvent(AppLogger.LogCategory.RPC, "Ignoring GetVersion response due to bluetooth disconnection");
            return;
        }

        //Save version results.
        VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest(versionResponse, this.fgIdentifier);
        String json = GsonFactory.createGson().toJson(versionUpdateRequest);
        Bundle bundle = JsonBundles.createJsonBundle(json);
        DefaultCommand command = new DefaultCommand(IpcCommand.UPDATE_VERSION, bundle, new ResponseCallback<IpcResponse>() {

            @Override
            public void onResponse(RmonResponse<IpcResponse> response) {
                if(response.successful) {
                    onVersionSaved(rpc);
                } else {
                    // Reusing handleError gives database failures the same path as device errors.
                    handleError(new ErrorRpc(response.errorCode, response.errorMessage, null));
                }
            }
        });

        databaseApi.sendRequest(command);
    }

    protected void onVersionSaved(ResponseRpc rpc) { }

}
