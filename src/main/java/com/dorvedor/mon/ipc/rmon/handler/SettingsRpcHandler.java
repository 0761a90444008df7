/*
 * Base for settings RPCs that also track flow-generator state: the callback passes a response
 * through the parent's state handling, then decides how to reply. Flow-state responses and set
 * requests are answered directly with the RPC result. Any other settings response is first saved
 * to the database under the device identifier, and the IPC reply waits for the outcome of that
 * write. Errors and timeouts reuse RpcHandler.handleError.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.google.gson.JsonElement;
import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.ipc.rmon.request.SaveSettingsRequest;
import com.dorvedor.mon.utils.json.GsonFactory;

public abstract class SettingsRpcHandler extends FlowGenStateHandler {

  /**
   * Unlike RpcResponseCallback it neither calls processRpcResponse nor logs; execute hands the
   * whole reply decision to handleSettingsResponse.
   */
  protected final class SettingsRpcCallback implements RpcRequest.RpcCallback {

    protected final RpcRequest rpcRequest;

    public SettingsRpcCallback(RpcRequest rpcRequest) {
      this.rpcRequest = rpcRequest;
    }

    @Override
    public final void execute() {
      handleSettingsResponse(rpcRequest, rpcRequest.getResponse());
    }

    @Override
    public final void onError(ErrorRpc error) {
      handleError(error);
    }

    @Override
    public final void onTimeout() {
      handleError(ErrorRpc.timeoutError());
    }
  }

  protected final void handleSettingsResponse(final RpcRequest rpcRequest, ResponseRpc response) {
    // Calls the parent's processRpcResponse directly, so an override in a subclass is bypassed
    // here.
    super.processRpcResponse(response);
    final JsonElement resultJson = response.getResultJson();
    final SettingsResponse settingsResponse = GsonFactory.createGson().fromJson(resultJson, SettingsResponse.class);

    // Checked before the method, so a flow-state result is answered without a database write even
    // for methods other than set.
    if (settingsResponse.isFgStateResponse()) {
      RmonResponse<IpcResponse> sucessResponse = IpcResponseFactory.successResponseWithData(request, rpcRequest.getResponse().getResult(request.getCommand().rpcCommand));
      ipcResponder.sendResult(sucessResponse);
      return;
    }

    if (rpcRequest.getMethod().equals(RpcCommand.SET.getMethod())) {
      RmonResponse<IpcResponse> sucessResponse = IpcResponseFactory.successResponseWithData(request, rpcRequest.getResponse().getResult(request.getCommand().rpcCommand));
      ipcResponder.sendResult(sucessResponse);
      return;
    }

    // Read again from the connection state so the saved settings are tied to the currently
    // connected device.
    String fgIdentifier = accessoryService.getConnectionState().fgIdentifier;
    DefaultCommand dbCommand = new DefaultCommand(IpcCommand.UPDATE_SETTINGS, SaveSettingsRequest.toBundle(fgIdentifier, settingsResponse), new ResponseCallback<IpcResponse>() {

      @Override
      public void onResponse(RmonResponse<IpcResponse> dbResponse) {
        // When the write fails, the caller gets code 0 with the raw result JSON in the message
        // instead of the settings data.
        RmonResponse<IpcResponse> response = dbResponse.successful ?
            IpcResponseFactory.successResponseWithData(request, rpcRequest.getResponse().getResult(request.getCommand().rpcCommand)) :
            IpcResponseFactory.errorResponse(request, 0, "ERROR Storing settings in DB: " + resultJson);
        ipcResponder.sendResult(response);
      }
    });
    databaseApi.sendRequest(dbCommand);
  }
}
