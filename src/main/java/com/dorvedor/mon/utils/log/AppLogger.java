/*
 * Sends app logging through the java.util.logging root logger into rotating text files under
 * filesDir/logs, one file set per process. initFileLogging installs the file handler; logEvent and
 * logEventWithDetail build aligned lines that writeLog timestamps and logs at INFO, and
 * listLogFiles finds the files of the app and service processes.
 */
package com.dorvedor.mon.utils.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.files.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public final class AppLogger {
    /**
     * 2,621,440 bytes (2.5 MiB) per file over two generations, -0 and -1, so each process keeps
     * about 5 MiB at most.
     */
    private final static int LIMIT = 1024 * 1024 * 5 / 2;
    private final static int COUNT = 2;

    public enum LogCategory {
        UserAction, Bluetooth, RPC, IPC, DBS, Scoring, Dialog, FIG, ProGuard;
    }

    public static void initFileLogging(Context context, RMONApplication.RMONProcess process) {
        File logsDir = getLogsDir(context);
        if (!logsDir.exists()) {
            // If mkdirs fails, the FileHandler constructor throws and the catch below records it.
            logsDir.mkdirs();
        }
        addFileHandler(logsDir, process);
    }

    private static void addFileHandler(File logsDir, RMONApplication.RMONProcess process) {
        try {
            final String logFileName = logsDir
                    + File.separator
                    + "airmini_"
                    + process.toString().toLowerCase()
                    + "-%g.txt";

            // %g becomes the generation number, giving e.g. airmini_app-0.txt; append=true keeps
            // earlier content across restarts.
            FileHandler fileHandler = new FileHandler(logFileName, LIMIT, COUNT, true);

            final Logger logger = Logger.getLogger("");
            final Handler[] handlers = logger.getHandlers();
            // Every existing root handler is dropped, so afterwards output goes only to this file;
            // a second call swaps in a new file handler.
            for (Handler handler : handlers) {
                logger.removeHandler(handler);
            }
            fileHandler.setLevel(Level.ALL);
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    // Writes the bare message, since writeLog puts the timestamp into the message
                    // text.
                    return record.getMessage() + "\n";
                }
            });
            logger.addHandler(fileHandler);
        } catch (Exception e) {
            final String msg = "**** Exception for handler: " + e.getMessage();
            // A failure in new FileHandler happens before the removal loop, so this message
            // reaches the root logger's original handlers.
            Logger.getLogger("").log(Level.SEVERE, msg, e);
        }
    }

    /**
     * Pads to length-1 columns and adds a space, so the result is at least length chars and longer
     * text is never cut: "RPC" with 12 gives "RPC" plus nine spaces.
     */
    private synchronized static String padRight(String s, int length) {
        return String.format("%1$-" + (length - 1) + "s", s) + " ";
    }

    public synchronized static void logEvent(LogCategory category, String message) {
        writeLog(padRight(category.name(), 12) + message);
    }

    public synchronized static void logEventWithDetail(LogCategory category, String detail, String message) {
        logEvent(category, padRight(detail, 4) + message);
    }

    synchronized private static void writeLog(String message) {
        final Context app = RMONApplication.getInstance();
        final SharedPreferences preferences = app.getSharedPreferences("secret", Context.MODE_PRIVATE);
        // The switch lives in the "secret" preferences file and defaults to true, so events are
        // written unless it was turned off; it is read on every write.
        if(!preferences.getBoolean(app.getResources().getString(R.string.pref_bluetooth_log_enabled), true)) {
            return;
        }

        final DateTime datetime = new DateTime();
        String prefix = "";
        String suffix = "\n";

        // A message containing "!!" is framed by banner lines of timestamps and dashes so it
        // stands out in the file.
        if (message.contains("!!")) {
            prefix = String.format("%1$s\n%1$s\n%1$s ---------------------------------------------------------------------------\n", datetime.toString());
            suffix = String.format("\n%1$s ---------------------------------------------------------------------------\n%1$s\n%1$s\n", datetime.toString());
        }
        Logger.getLogger("").log(Level.INFO, prefix + datetime.toString() + " " + message + suffix);
    }

    public static File[] listLogFiles(final Context context) {
        File[] files = null;
        // Locks the same monitor as the static synchronized methods of FileUtils, so this listing
        // never overlaps them.
        synchronized (FileUtils.class) {
            try {
                files = getLogsDir(context).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {

                        // Pattern to match service and app logs
                        Pattern pattern = Pattern.compile(String.format("%s%s%s%s%s(app|service)-\\d+\\.%s", context.getFilesDir().toString(), File.separator, "logs", File.separator, "airmini_", "txt"));
                        return pattern.matcher(pathname.getAbsolutePath()).matches();
                    }
                });
            } catch (Exception exception) {
            }
        }

        // Null when the directory is missing or listing fails.
        return files;
    }

    public static File getLogsDir(Context context) {
        return new File(context.getFilesDir() + File.separator + "logs");
    }
}
