/*
 * Turns an IPC request that carries an RPC method name and its JSON into a firmware upgrade RPC
 * request for the base handler to send.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.request.FirmwareUpgradeRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.IpcCommand;

public final class FirmwareUpgradeHandler extends RpcHandler {
    @Override
    protected final RpcRequest createRpcRequest(IpcRequest cmd) {
        final Bundle bundle = cmd.getBundle();
        RpcRequest upgradeRpc = FirmwareUpgradeRpcRequest.fromJson(
                RpcCommand.fromMethod(bundle.getString("KEY_RPC_METHOD")),
                bundle.getString("KEY_RPC_JSON"));
        if (upgradeRpc == null) return null; // Don't try to handle commands we don't recognize
        // The callback is given the IPC request id and RPC_WRAPPER as the reply command.
        upgradeRpc.setCallback(new RpcResponseCallback(upgradeRpc, cmd.getId(), IpcCommand.RPC_WRAPPER));
        return upgradeRpc;
    }
}
