/*
 * Maps IPC error codes to user-facing string resources, which are resolved through the application
 * instance each time a message is read.
 */
package com.dorvedor.mon.ipc.command;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;

public interface IpcErrors {

    public enum IpcError {
        /**
         * Codes are not contiguous: TIMEOUT is -1 and no constant uses 1.
         */
        TIMEOUT(-1,  R.string.error_fg_timeout_other),
        NO_ERROR(0, R.string.empty_string),
        BAD_HASH(2, R.string.error_general),
        DB_ERROR(3, R.string.error_general),
        BAD_RESPONSE(4, R.string.failed_to_get_serial_number),
        GLD_BUSY(5, R.string.empty_string),
        BAD_UUID(6, R.string.error_general);

        private int messageResId;
        public int code;

        private IpcError(final int code, final int messageResId)
        {
            this.code = code;
            this.messageResId = messageResId;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getMessage() {
            // RMONApplication.getInstance() must already be set up, and the text is looked up on
            // each call rather than when the enum is built.
            return RMONApplication.getInstance().getString(this.messageResId);
        }
    }
}
