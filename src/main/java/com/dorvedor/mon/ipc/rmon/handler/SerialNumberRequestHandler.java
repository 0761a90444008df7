/*
 * Reads the flow generator's state and serial number from the device in one get request and acts
 * on each. A non-empty serial number is stored through the database command channel against the
 * connection's fgIdentifier; a missing or empty one, a failed store or an RPC error only logs an
 * event. The flow-generator state, when present, is passed to the accessory service whether or not
 * a serial number came back.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.request.GetRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.rpc.response.SerialNumberResponse;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.request.SetRecordFieldRequest;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;

/**
 * Handler class for getting the serial number of the device.
 *
 * This request will obtain the serial number and FGState. If it does not obtain the
 * serial number for some reason then it will log an error.
 */
public final class SerialNumberRequestHandler extends RpcHandler {

    @Override
    protected final RpcRequest createRpcRequest(IpcRequest cmd) {
        // The field names are DeviceInfoField's SerializedName values, so the request asks for
        // FGState and SerialNumber; adding a constant adds a field to the request.
        String[] fields = EnumUtil.getAnnotationValues(DeviceInfoField.class);
        RpcRequest rpcRequest = new GetRpcRequest(fields);
        rpcRequest.setCallback(new RpcResponseCallback(rpcRequest, cmd));
        return rpcRequest;
    }

    @Override
    protected final void handleError(ErrorRpc errorRpc) {
        super.handleError(errorRpc);
        // After the base error handling, an RPC error is also logged as a missing serial number.
        logMissingSerialNumber();
    }

    @Override
    protected final void processRpcResponse(ResponseRpc response) {
        SerialNumberResponse serialNumberResponse = GsonFactory.createGson().fromJson(response.getResultJson(), SerialNumberResponse.class);
        String serialNumber = serialNumberResponse.getSerialNumber();
        if (serialNumber != null && !serialNumber.isEmpty()) {

            // The record is keyed by the current connection's fgIdentifier, so the serial goes
            // with the device connected when the reply arrives.
            SetRecordFieldRequest request = new SetRecordFieldRequest(accessoryService.getConnectionState().fgIdentifier, serialNumber);
            String json = GsonFactory.createGson().toJson(request);
            Bundle bundle = JsonBundles.createJsonBundle(json);
            DefaultCommand command = new DefaultCommand(IpcCommand.UPDATE_SERIAL_NUMBER, bundle, new ResponseCallback<IpcResponse>() {
                @Override
                public void onResponse(RmonResponse<IpcResponse> response) {
                    // Only failure is acted on; a successful store is silent.
                    if (!response.successful) {
                        logMissingSerialNumber();
                    }
                }
            });

            databaseApi.sendRequest(command);

        } else {
            logMissingSerialNumber();
        }

        // Handled after the serial-number branch and independently of its outcome.
        FlowGenState fgState = serialNumberResponse.getFgState();
        if (fgState != null) {
            accessoryService.updateFlowGenState(fgState);
        }
    }

    /**
     * Static and package-private, so it can be called from the callback above and from other
     * classes in this package.
     */
    static void logMissingSerialNumber() {
        AppLogger.logEvent(AppLogger.LogCategory.IPC, "FG device without serial number!!");
    }

    public enum DeviceInfoField {
        @com.google.gson.annotations.SerializedName("FGState") FG_STATE,
        @com.google.gson.annotations.SerializedName("SerialNumber") SERIAL_NUMBER;

        @Override
        public final String toString() {
            this.getClass().getSimpleName();
            return getSerializedName();
        }

        public final String getSerializedName() {
            return EnumUtil.getAnnotationValue(DeviceInfoField.class, this);
        }
    }
}
