/*
 * Specialises RmonIpcDelegate so results go to a ResponseCallback, while notifications and the
 * context still pass to the wrapped IpcClient through the base class.
 */
package com.dorvedor.mon.ipc.rmon;

import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.ResponseCallback;

public final class RmonResponseDelegate extends RmonIpcDelegate {

    final ResponseCallback responder;

    public RmonResponseDelegate(final IpcClient sender, final ResponseCallback responder) {
        super(sender);
        this.responder = responder;
    }

    @Override
    public void sendResult(final RmonResponse<IpcResponse> response) {
        responder.onResponse(response);
    }

}
