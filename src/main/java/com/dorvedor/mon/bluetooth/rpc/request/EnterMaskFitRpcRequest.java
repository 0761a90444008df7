/*
 * RPC request for the ENTER_MASK_FIT command, carrying one float pressure as
 * params.maskFitPressure. The factories default the pressure to 10, and JSON goes both ways
 * through the factory Gson.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.utils.json.GsonFactory;

import lombok.EqualsAndHashCode;

/**
 * Equality covers superclass fields and params, and MaskFitParams compares by pressure, so two
 * requests for the same pressure are equal when their base parts match.
 */
@EqualsAndHashCode(callSuper = true)
public class EnterMaskFitRpcRequest extends RpcRequest {
  public static final float DEFAULT_MASK_FIT_PRESSURE = 10f;

  /**
   * A non-static inner class, so each instance also holds a reference to its enclosing request.
   */
  @EqualsAndHashCode
  class MaskFitParams {
    @SerializedName("maskFitPressure")
    private float maskFitPressure;

    public MaskFitParams(float maskFitPressure) {
      this.maskFitPressure = maskFitPressure;
    }
  }

  private MaskFitParams params;

  public EnterMaskFitRpcRequest(float pressure) {
    super(RpcCommand.ENTER_MASK_FIT);

    params = new MaskFitParams(pressure);
  }

  public static EnterMaskFitRpcRequest createEnterMaskFitRpcRequest(float pressure) {
    EnterMaskFitRpcRequest maskFitRpcRequest = new EnterMaskFitRpcRequest(pressure);
    return maskFitRpcRequest;
  }

  /**
   * Uses DEFAULT_MASK_FIT_PRESSURE, which is 10.
   */
  public static EnterMaskFitRpcRequest createEnterMaskFitRpcRequest() {
    return EnterMaskFitRpcRequest.createEnterMaskFitRpcRequest(DEFAULT_MASK_FIT_PRESSURE);
  }

  @Override
  public String toJson() {
    Gson gson = GsonFactory.createGson();
    return gson.toJson(this);
  }

  public static EnterMaskFitRpcRequest fromJson(String json) {
    Gson gson = GsonFactory.createGson();
    EnterMaskFitRpcRequest enterMaskFitRpcRequest = gson.fromJson(json, EnterMaskFitRpcRequest.class);
    return enterMaskFitRpcRequest;
  }

  @Override
  public String getVersion() {
    return "1.0";
  }
}
