package com.dorvedor.mon.model.json;

import com.c.a.a.c;
import com.dorvedor.mon.bluetooth.rpc.model.Firmware;
import com.dorvedor.mon.bluetooth.rpc.model.FlowGenerator;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates getters and setters for both fields. The constructor stores both arguments
 * without null checks.
 */
@Getter @Setter
public class AuthorizationResponse {
  @c(a="FlowGenerator")
  private FlowGenerator flowGenerator;

  @c(a="Firmware")
  private Firmware firmware;

  public AuthorizationResponse(FlowGenerator flowGenerator, Firmware firmware) {
    this.flowGenerator = flowGenerator;
    this.firmware = firmware;
  }
}
