/*
 * Converts IPC responses to and from Android Messages. what carries the command id and arg1 the
 * request id, while the data Bundle holds the ok flag, error code, error text and payload bundle
 * under fixed keys.
 */
package com.dorvedor.mon.model.messages;

import android.os.Bundle;
import android.os.Message;

import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponseFactory;

public final class MessageMapper {
    public static RmonResponse<IpcResponse> fromMessage(Message message) {
        if (message == null) {
            return null;
        }
        Bundle data = message.getData();
        int requestId = message.arg1;
        IpcCommand forId = IpcCommand.forId(message.what);
        // Absent keys read as Bundle defaults: false, 0 or null.
        return IpcResponseFactory.newResponse(requestId, data.getBoolean("ok"), data.getInt("error code"), data.getString("error string"), forId, data.getBundle("data"));
    }

    public static Message toMessage(RmonResponse<IpcResponse> rmonResponse) {
        if (rmonResponse == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("ok", rmonResponse.successful);
        bundle.putInt("error code", rmonResponse.errorCode);
        bundle.putString("error string", rmonResponse.errorMessage);
        // content must be non-null here, since its data, command and request id are all read.
        IpcResponse ipcResponse = rmonResponse.content;
        bundle.putBundle("data", ipcResponse.data);
        // Message.obtain takes a message from the shared pool instead of allocating one.
        Message obtain = Message.obtain();
        obtain.what = ipcResponse.command.id;
        obtain.arg1 = ipcResponse.requestId;
        obtain.setData(bundle);
        return obtain;
    }
}
