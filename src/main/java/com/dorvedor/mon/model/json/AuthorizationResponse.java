/*
 * Pairs a flow generator with its firmware as a Gson-mapped object under the keys "FlowGenerator"
 * and "Firmware". Lombok getters and setters let either part be replaced after construction.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.model.Firmware;
import com.dorvedor.mon.bluetooth.rpc.model.FlowGenerator;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class AuthorizationResponse {
  @SerializedName("FlowGenerator")
  private FlowGenerator flowGenerator;

  @SerializedName("Firmware")
  private Firmware firmware;

  public AuthorizationResponse(FlowGenerator flowGenerator, Firmware firmware) {
    this.flowGenerator = flowGenerator;
    this.firmware = firmware;
  }
}
