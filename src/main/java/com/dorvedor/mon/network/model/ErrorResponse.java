/*
 * Holds an HTTP or transport error as a code and message, built through Builder by the HTTP
 * client, serialized to JSON and read back by the connector; equals, hashCode and toString compare
 * and print both fields.
 */
package com.dorvedor.mon.network.model;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;

public class ErrorResponse {

    public int errorCode;
    public String errorMessage;

    public static final class Builder {
        public int errorCode;
        public String errorMessage;

        /**
         * Replaces a null message with the localized unknown-error string and writes it back into
         * the builder, so calling build twice gives equal results.
         */
        public final ErrorResponse build() {
            String message = this.errorMessage;
            if (message == null) {
                message = RMONApplication.getInstance().getString(R.string.unknown_error);
            }
            this.errorMessage = message;
            return new ErrorResponse(this.errorCode, this.errorMessage);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ErrorResponse)) {
            return false;
        }
        ErrorResponse errorResponse = (ErrorResponse) obj;
        if (this.errorCode != errorResponse.errorCode) {
            return false;
        }
        String thisMessage = this.errorMessage;
        String otherMessage = errorResponse.errorMessage;
        if (thisMessage == null ? otherMessage != null : !thisMessage.equals(otherMessage)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For errorCode 400 and a null message: (400 + 59) * 59 = 27081; equal objects give equal
        // hashes because both use the same two fields.
        int result = this.errorCode + 59;
        String message = this.errorMessage;
        int scaled = result * 59;
        return scaled + (message == null ? 0 : message.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ErrorResponse(errorCode=");
        sb.append(this.errorCode);
        sb.append(", errorMessage=");
        sb.append(this.errorMessage);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Leaves errorCode 0 and errorMessage null; Gson can use this no-arg constructor when parsing.
     */
    protected ErrorResponse() {
    }

    private ErrorResponse(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
