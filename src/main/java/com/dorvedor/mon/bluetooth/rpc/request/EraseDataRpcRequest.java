/*
 * RPC request for the ERASE_DATA command, carrying an erase method string and a list of data
 * categories, with JSON both ways through the factory Gson.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EraseDataRpcRequest extends RpcRequest {
  public enum DataType {
    @SerializedName("SleepData")   SLEEP_DATA,
    @SerializedName("Settings")    SETTINGS,
    @SerializedName("Logs")        LOGS;

    public final String getSerializedName() {
      return EnumUtil.getAnnotationValue(DataType.class, this);
    }
    /**
     * Built once at class load; fromSerializedName gives null for names other than "SleepData",
     * "Settings" or "Logs".
     */
    private static final Map<String, DataType> serializedNameMap = EnumUtil.mapByAnnotationValue(DataType.class);
    public static DataType fromSerializedName(String serializedName) {
      return serializedNameMap.get(serializedName);
    }
  }

  @Data
  @AllArgsConstructor
  public static class EraseDataRpcParams {
    private String eraseMethod;
    private DataType[] dataTypes;
  }

  private EraseDataRpcParams params;

  public EraseDataRpcRequest(EraseDataRpcParams params) {
    super(RpcCommand.ERASE_DATA);
    this.params = params;
  }

  public static EraseDataRpcRequest fromJson(String json) {
    Gson gson = GsonFactory.createGson();
    EraseDataRpcRequest request = gson.fromJson(json, EraseDataRpcRequest.class);
    return request;
  }

  @Override
  public String toJson() {
    Gson gson = GsonFactory.createGson();
    return gson.toJson(this);
  }

  @Override
  public String toString() {
    // Returns the JSON form, so logging this request prints its full payload.
    return toJson();
  }

  @Override
  public String getVersion() {
    return "1.0";
  }
}
