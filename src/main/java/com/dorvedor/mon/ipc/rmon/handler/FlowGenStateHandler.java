/*
 * Handles an RPC that reports the flow generator state. On success the reported state is pushed
 * into the accessory service. On an error, any state carried in the error data is pushed too,
 * before the error is logged and returned to the IPC client.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.FgStateResponse;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.utils.log.AppLogger;

public class FlowGenStateHandler extends RpcHandler {

    @Override
    protected void processRpcResponse(ResponseRpc response) {
        FgStateResponse fgStateResponse = ((FgStateResponse) response.getResult(rpcCommand));
        updateFlowGenState(fgStateResponse.getFgState());
    }

    @Override
    protected void handleError(ErrorRpc errorRpc) {
        if(errorRpc.getData() != null)
        {
            updateFlowGenState(errorRpc.getData().getFGState());
        }

        String errorResult = String.format("%s %s, %s %s, %s %s", "Error Code:", errorRpc.getCode(), "Error Message:", errorRpc.getMessage(), "FlowGenState:", errorRpc.getData());
        AppLogger.logEvent(AppLogger.LogCategory.RPC, "Error!! RPC Response error: " + errorResult);
        ipcResponder.sendResult(IpcResponseFactory.errorResponseFromRpc(request, errorRpc));
    }

    /**
     * A null state is ignored, so the accessory service keeps its last known value.
     */
    private void updateFlowGenState(FlowGenState fgState) {
        if(fgState == null)
            return;
        accessoryService.updateFlowGenState(fgState);
    }

}
