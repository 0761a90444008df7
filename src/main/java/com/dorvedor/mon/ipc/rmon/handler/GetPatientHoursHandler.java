/*
 * Asks the flow generator for its machine metrics over a get RPC, extracts the therapy run meter
 * string from the result, and stores it in the database with an UPDATE_THERAPY_RUN_METER command
 * keyed by the connected device's identifier. The base RpcHandler sends the RPC and replies
 * success with data once processRpcResponse returns, so the reply to the IPC caller does not
 * reflect whether the database write succeeded. RPC errors and failed database writes both end in
 * the same log line.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;
import com.dorvedor.mon.bluetooth.rpc.request.GetRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.MachineMetricsResponse;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.request.SetRecordNameRequest;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;

public class GetPatientHoursHandler extends RpcHandler {

  /**
   * Parameter names for the get request; the SerializedName annotation supplies the string sent to
   * the device.
   */
  public enum MachineMetricsParam {
    @SerializedName("MachineMetrics")
    MACHINE_METRICS;

    @Override
    public String toString() {
      this.getClass().getSimpleName();
      // Returns the annotation value rather than the constant name, so MACHINE_METRICS prints as
      // "MachineMetrics".
      return getSerializedName();
    }

    public String getSerializedName() {
      return EnumUtil.getAnnotationValue(MachineMetricsParam.class, this);
    }
  }

  @Override
  protected RpcRequest createRpcRequest(IpcRequest request) {
    // Requests every annotated name in the enum, which here is the single MachineMetrics entry.
    RpcRequest rpcRequest = new GetRpcRequest(EnumUtil.getAnnotationValues(MachineMetricsParam.class));
    rpcRequest.setCallback(new RpcResponseCallback(rpcRequest, request));
    return rpcRequest;
  }

  @Override
  protected void handleError(ErrorRpc response) {
    // The base class reports the error to the IPC caller first; the extra log only notes that no
    // run meter value was obtained.
    super.handleError(response);
    onGetPatientHoursError();
  }

  @Override
  protected void processRpcResponse(ResponseRpc response) {
    final JsonElement resultJson = response.getResultJson();
    // The result JSON is parsed with the shared Gson setup into the machine metrics model, from
    // which the run meter string is read.
    MachineMetricsResponse machineMetricsResponse = GsonFactory.createGson().fromJson(resultJson, MachineMetricsResponse.class);

    String therapyRunMeter = machineMetricsResponse.getMachineMetrics().getTherapyRunMeter();
    updateTherapyHours(therapyRunMeter);
  }

  private void updateTherapyHours(final String therapyRunMeter) {
    // The device identifier is read from the connection state at write time, not from the
    // fgIdentifier captured in assignFields.
    SetRecordNameRequest setRecordNameRequest = new SetRecordNameRequest(accessoryService.getConnectionState().fgIdentifier, therapyRunMeter);
    String json = GsonFactory.createGson().toJson(setRecordNameRequest);

    databaseApi.sendRequest(new DefaultCommand(IpcCommand.UPDATE_THERAPY_RUN_METER, JsonBundles.createJsonBundle(json), new ResponseCallback<IpcResponse>() {
      @Override
      public void onResponse(RmonResponse<IpcResponse> response) {
        // Success is only logged; failure is logged with the same message used for RPC errors.
        if (response.successful) {
          AppLogger.logEvent(AppLogger.LogCategory.DBS, "Therapy run meter stored with value : " + therapyRunMeter);
        } else {
          onGetPatientHoursError();
        }
      }
    }));
  }

  private void onGetPatientHoursError() {
    AppLogger.logEvent(AppLogger.LogCategory.IPC, "FG device without therapy run meter value.");
  }
}
