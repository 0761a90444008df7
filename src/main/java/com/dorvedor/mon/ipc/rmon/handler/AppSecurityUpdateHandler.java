/*
 * Adds a final step to the disconnect handler: once the disconnect finishes, it stores the running
 * application's version code under a preference key and replies success to the IPC caller at most
 * once.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.preferences.ServicePreferences;

/**
 * Handles App Security Update, by saving the AppVersionCode in Preferences after disconnecting from the FG.
 */
public final class AppSecurityUpdateHandler extends DisconnectRequestHandler {

  @Override
  protected void finishDisconnect() {
    accessoryService.getContext();
    ServicePreferences.getServiceInstance();

    int appVersionCode = RMONApplication.getInstance().getAppVersionCode();
    ServicePreferences.putInteger("com.dorvedor.mon.app.preferences.app_security_update_needed", appVersionCode);

    RmonResponse<IpcResponse> response = IpcResponseFactory.successResponse(request);
    // replySent is shared with the base disconnect handler, and compareAndSet lets only the first
    // path that reaches it send a result, so a reply already sent elsewhere suppresses this one.
    if (replySent.compareAndSet(false, true)) {
      ipcResponder.sendResult(response);
    }
  }
}
