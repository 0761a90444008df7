/*
 * Lists two application states as bare constants with no fields or methods.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

public enum AppState {
    APP_SECURITY_UPDATE_REQUIRED,
    NORMAL,
}
