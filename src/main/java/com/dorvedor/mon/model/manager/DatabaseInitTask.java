package com.dorvedor.mon.model.manager;

import android.os.AsyncTask;

import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;

public final class DatabaseInitTask extends AsyncTask<Object, Object, Void>
{
    /**
     * Initialize the db manager. Good in background. DatabaseManager is initialized on the UI thread on application
     * start. We make the actual work in a separate thread.
     */
    @Override
    protected final Void doInBackground(final Object... params) {
        return initDatabase();
    }

    /**
     * Exceptions are logged and swallowed so a failed background start does not crash the task;
     * the next getInstance call tries again.
     */
    private static Void initDatabase() {
        try {
            DatabaseManager.getInstance();
        } catch (Exception e) {
            String message =
                    "Error!! Exception was thrown trying to initialize the db in the background! Exception ="
                            + e.getMessage();
            // Always false, so the message is always passed to logIfFalse.
            boolean result = false;
            RMONTools.logIfFalse(result, AppLogger.LogCategory.DBS, message);
        }
        // Void task, so there is no result to return.
        return null;
    }
}
