/*
 * Immutable value carrying a request id, the IpcCommand it answers and an optional Bundle of
 * result data; IpcResponseFactory builds it inside an RmonResponse.
 */
package com.dorvedor.mon.ipc.rmon;

import android.os.Bundle;

/**
 * IPC Response definition
 */
public final class IpcResponse {

    public final int requestId;
    public final IpcCommand command;
    public final Bundle data;

    public IpcResponse(int requestId, IpcCommand command, Bundle data) {
        this.requestId = requestId;
        this.command = command;
        this.data = data;
    }

    // Equality only considers the request ID and the command, not the data
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IpcResponse)) {
            return false;
        }
        IpcResponse other = (IpcResponse) o;
        if (requestId != other.requestId) {
            return false;
        }
        if (command == null ? other.command != null : !command.equals(other.command)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal responses hash alike; for id 5 and a null
        // command the result is (59+5)*59 = 3776.
        int result = 59 + requestId;
        return result * 59 + (command == null ? 0 : command.hashCode());
    }

    @Override
    public final String toString() {
        return "IpcResponse(id=" + requestId + ", command=" + command + ", data=" + data + ")";
    }
}
