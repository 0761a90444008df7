/*
 * Base handler that turns an IPC request into an RPC to the flow generator and turns the RPC
 * outcome back into an IPC reply. handleRequest stores the request and collaborators in fields,
 * builds the RPC through the overridable createRpcRequest, and sends it over Bluetooth. The
 * callback then calls processRpcResponse before replying success with data, or calls handleError
 * on an error or timeout. Subclasses override these three hooks, and because replies read the
 * stored fields when the callback fires, those fields must still hold the same request at that
 * point.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.log.AppLogger;

public class RpcHandler implements RequestHandler {

  /**
   * Assigned in handleRequest only after createRpcRequest returns a non-null request, and used to
   * pick the result out of the RPC response.
   */
  protected RpcCommand rpcCommand;

  protected IpcRequest request;
  protected IpcClient ipcResponder;
  protected AccessoryService accessoryService;
  protected BluetoothController bluetoothManager;
  protected CommandCallback databaseApi;

  /**
   * Device identifier copied from the connection state when the fields are assigned.
   */
  protected String fgIdentifier;

  /**
   * Callback attached to each RPC; as an inner class it reads the enclosing handler's request,
   * ipcResponder and rpcCommand fields when the response arrives.
   */
  public final class RpcResponseCallback implements RpcRequest.RpcCallback {

    protected final RpcRequest rpcRequest;
    /**
     * Id and command of the originating IPC request, copied at construction; the reply itself is
     * built from the outer request field instead.
     */
    protected final int handlerId;
    protected final IpcCommand requestType;

    public RpcResponseCallback(RpcRequest rpcRequest, int handlerId, IpcCommand requestType) {
      this.rpcRequest = rpcRequest;
      this.handlerId = handlerId;
      this.requestType = requestType;
    }

    public RpcResponseCallback(RpcRequest rpcRequest, IpcRequest request) {
      this(rpcRequest, request.getId(), request.getCommand());
    }

    @Override
    public final void execute() {
      // The subclass hook runs first, so any state update or database work it starts is begun
      // before the caller is told of success.
      processRpcResponse(rpcRequest.getResponse());

      // The data sent back is the response's result for the stored rpcCommand.
      RmonResponse<IpcResponse> response = IpcResponseFactory.successResponseWithData(request, rpcRequest.getResponse().getResult(rpcCommand));
      ipcResponder.sendResult(response);
    }

    @Override
    public final void onError(ErrorRpc error) {
      // The error reply goes out before the log entry, which records direction, id and method.
      handleError(error);
      log("IN", rpcRequest.getId(), rpcRequest.getMethod(), "ERROR: " + error.getCode() + ":" + error.getMessage());
    }

    @Override
    public final void onTimeout() {
      // A timeout becomes an ErrorRpc so it takes the same reply path as a device error.
      handleError(ErrorRpc.timeoutError());
      log("TIMEOUT", rpcRequest.getId(), rpcRequest.getMethod(),
          RMONApplication.getInstance().getString(R.string.error_fg_timeout_other));
    }
  }

  @Override
  public void handleRequest(IpcRequest command, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothManager, CommandCallback databaseApi) {
    assignFields(command, ipcResponder, accessoryService, bluetoothManager, databaseApi);

    // When a subclass returns null, the base class sends neither an RPC nor a reply.
    RpcRequest rpcRequest = createRpcRequest(command);
    if (rpcRequest == null) {
      return;
    }

    // Taken from the IPC command only after the request is built, so createRpcRequest cannot rely
    // on this field.
    rpcCommand = command.getCommand().rpcCommand;
    bluetoothManager.sendRpc(rpcRequest);
  }

  protected void assignFields(IpcRequest request, IpcClient ipcResponder, AccessoryService accessoryService, BluetoothController bluetoothManager, CommandCallback databaseApi) {
    this.request = request;
    this.ipcResponder = ipcResponder;
    this.accessoryService = accessoryService;
    this.bluetoothManager = bluetoothManager;
    this.databaseApi = databaseApi;

    fgIdentifier = accessoryService.getConnectionState().fgIdentifier;
  }

  protected RpcRequest createRpcRequest(IpcRequest request) {
    // The default RPC is built from the command's rpcCommand alone; the request bundle is not
    // read.
    RpcRequest rpcRequest = RpcRequest.createRequest(request.getCommand().rpcCommand);
    rpcRequest.setCallback(new RpcResponseCallback(rpcRequest, request));
    return rpcRequest;
  }

  /**
   * Does nothing by default; subclasses override it to parse the result or update state before the
   * success reply.
   */
  protected void processRpcResponse(ResponseRpc response) {
  }

  protected void handleError(ErrorRpc error) {
    // RPC_ERROR_TIMEOUT is reported as a timeout. Errors carrying data keep the full RPC error; otherwise
    // only code and message are forwarded.
    if (error.getCode().intValue() == ErrorRpc.RPC_ERROR_TIMEOUT) {
      ipcResponder.sendResult(IpcResponseFactory.timeoutResponse(request));
    } else if (error.getData() != null) {
      ipcResponder.sendResult(IpcResponseFactory.errorResponseFromRpc(request, error));
    } else {
      ipcResponder.sendResult(IpcResponseFactory.errorResponse(request, error.getCode(), error.getMessage()));
    }
  }

  /**
   * With prefix "TIMEOUT" and id 7, this produces "TIMEOUT 7 " followed by the method and two
   * trailing spaces.
   */
  private void log(String prefix, int id, String method, String from) {
    StringBuilder sb = new StringBuilder(prefix);
    sb.append(" ").append(id).append(" ").append(method).append("  ");
    AppLogger.logEvent(AppLogger.LogCategory.IPC, sb.toString());
  }
}
