/*
 * Runs the pair-key and session-key exchange with the flow generator. handleRequest resets the
 * state and sends the RPC through RpcHandler. It then starts a self-rescheduling timer that keeps
 * asking the Bluetooth controller for incoming data until a response or an error sets
 * keyExchangeFinished and cancels the timer. A success stores the master pair key and session key,
 * then dispatches POST_AUTHENTICATION on the same responder. A failure while connected either
 * disconnects or marks the device NOT_AUTHENTICATED, depending on which key was requested.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.request.GetPairKeyRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.GetSessionKeyRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.KeyExchangeResult;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.timeout.TimeoutThread;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.RmonIpcDelegate;
import com.dorvedor.mon.model.manager.MasterKeyStore;
import com.dorvedor.mon.model.manager.ModelHolder;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

public class KeyExchangeHandler extends RpcHandler {
    /**
     * Holds only the most recently scheduled timer, because each tick replaces it with a new one.
     */
    private TimeoutThread keyTimer;
    /**
     * Written on the response path and read on the timer thread, so it is volatile to make the
     * change visible to the polling loop.
     */
    private volatile boolean keyExchangeFinished;

    @Override
    public void handleRequest(IpcRequest ipcRequest, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothManager, CommandCallback commandCallback) {
        super.assignFields(ipcRequest, ipcResponder, accessoryService, bluetoothManager, commandCallback);

        SharedPrefsNames.clear();

        // Reset before super.handleRequest sends the RPC, so a quick reply that sets it true is
        // not overwritten afterwards.
        keyExchangeFinished = false;
        super.handleRequest(ipcRequest, ipcResponder, accessoryService, bluetoothManager, commandCallback);

        // Polling starts only after the request is sent, since it exists to pull that request's
        // reply.
        startPolling();
    }

    // keeps calling the bluetooth manager until the key exchange answers or fails
    private void startPolling() {
        // Each timer fires once. Together with the sleep below, the controller is asked for data
        // about every 200 ms, at 100 ms delay plus 100 ms sleep.
        keyTimer = new TimeoutThread(100L, new TimeoutThread.TimeoutListener() {
            @Override
            public final void onTimeout() {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // keep polling
                }
                // Checked after the sleep, so a response that arrived during the sleep stops the
                // loop without another request.
                if (keyExchangeFinished) {
                    return;
                }
                bluetoothManager.requestIncomingData();
                startPolling();
            }
        });
        keyTimer.start();
    }

    public static Bundle bundleWithPasskey(String passkey) {
        Bundle bundle = new Bundle();
        bundle.putString("PASSKEY", passkey);
        return bundle;
    }

    public static Bundle bundleWithMasterPairKey(String masterPairKey) {
        Bundle bundle = new Bundle();
        bundle.putString("MASTER_PAIR_KEY", masterPairKey);
        return bundle;
    }

    @Override
    protected RpcRequest createRpcRequest(IpcRequest ipcRequest) {
        RpcRequest rpcRequest;
        switch (ipcRequest.getCommand()) {
            case GET_PAIR_KEY:
                // A missing "PASSKEY" entry passes null to the request.
                rpcRequest = new GetPairKeyRpcRequest(ipcRequest.getBundle().getString("PASSKEY"));
                break;
            case GET_SESSION_KEY:
                String masterPairKey = ipcRequest.getBundle().getString("MASTER_PAIR_KEY");
                // Without a key in the bundle, the key stored earlier for this fgIdentifier is
                // used.
                if (masterPairKey == null) {
                    masterPairKey = MasterKeyStore.getInstance().readMasterPairKey(fgIdentifier);
                }
                rpcRequest = new GetSessionKeyRpcRequest(masterPairKey);
                break;
            default:
                // Other commands get no request and no callback.
                return null;
        }
        rpcRequest.setCallback(new RpcResponseCallback(rpcRequest, ipcRequest));
        return rpcRequest;
    }

    @Override
    protected void processRpcResponse(ResponseRpc rpcResponse) {
        // The flag is set first so that a tick already running sees it after its sleep and does
        // not reschedule.
        keyExchangeFinished = true;
        if (keyTimer != null) {
            keyTimer.cancel();
        }

        KeyExchangeResult result = (KeyExchangeResult) rpcResponse.getResult(KeyExchangeResult.class);

        String masterPairKey = result.getMasterPairKey();
        String sessionKey = result.getSessionKey();

        // The master pair key is stored only when the result carries one, which happens on the
        // pair-key path. The session key is assigned even when it is null.
        if (masterPairKey != null) {
            MasterKeyStore.getInstance().storeMasterPairKey(masterPairKey, fgIdentifier);
        }
        ModelHolder.getInstance().sessionKey = sessionKey;

        AppLogger.logEvent(AppLogger.LogCategory.IPC, "mpk stored");

        // Authentication continues as a new POST_AUTHENTICATION request that replies through the
        // same IPC client.
        accessoryService.handleIpcMessage(new RmonIpcDelegate(ipcResponder),
                new IpcRequest(IpcCommand.POST_AUTHENTICATION));
    }

    @Override
    protected void handleError(ErrorRpc rpcResponse) {
        super.handleError(rpcResponse);
        keyExchangeFinished = true;
        if (keyTimer != null) {
            keyTimer.cancel();
        }

        // No state change happens when the device is already disconnected.
        if(accessoryService.getConnectionState().flowGenState.isConnected()){
            // A failed session key leads to a full DISCONNECT, while a failed pair key keeps the
            // link and only downgrades the state to NOT_AUTHENTICATED.
            if(request.getCommand()==IpcCommand.GET_SESSION_KEY){
                accessoryService.handleIpcMessage(new RmonIpcDelegate(ipcResponder),
                        new IpcRequest(IpcCommand.DISCONNECT));
            }else{
                accessoryService.updateFlowGenState(FlowGenState.NOT_AUTHENTICATED);
            }
        }
    }
}
