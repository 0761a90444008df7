/*
 * Wraps the outcome of a call: a success flag, an error code and message, and optional content of
 * type T. equals and hashCode use all four fields, null-safely, and hasError reads the flag
 * together with the code from IpcErrors.
 */
package com.dorvedor.mon.callback;

import com.dorvedor.mon.ipc.command.IpcErrors;

public class RmonResponse<T> {
    public boolean successful;
    public int errorCode;
    public String errorMessage;
    public T content;

    public RmonResponse(boolean successful, int errorCode, String errorMessage, T content) {
        this.successful = successful;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Checks only the raw type, so responses with different type arguments are equal when
        // their fields match, for example two with null content.
        if (!(o instanceof RmonResponse)) {
            return false;
        }
        RmonResponse<?> other = (RmonResponse<?>) o;
        if (successful != other.successful) {
            return false;
        }
        if (errorCode != other.errorCode) {
            return false;
        }
        String thisErrorMessage = this.errorMessage;
        String otherErrorMessage = other.errorMessage;
        if (thisErrorMessage == null ? otherErrorMessage != null : !thisErrorMessage.equals(otherErrorMessage)) {
            return false;
        }
        T thisContent = this.content;
        Object otherContent = other.content;
        if (thisContent == null ? otherContent != null : !thisContent.equals(otherContent)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: successful true, errorCode 0 and both references null gives 79+59=138, then
        // 138*59=8142, then 480378, then 28342302.
        int result = (successful ? 79 : 97) + 59;
        result = result * 59 + errorCode;
        result = result * 59 + (errorMessage == null ? 0 : errorMessage.hashCode());
        return result * 59 + (content != null ? content.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "RMONResponse(successful=" + successful + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage
                + ", content=" + content + ")";
    }

    /**
     * True only when the call failed and its code differs from NO_ERROR, so a failure reported
     * with the NO_ERROR code counts as no error.
     */
    public final boolean hasError() {
        return !successful && errorCode != IpcErrors.IpcError.NO_ERROR.code;
    }
}
