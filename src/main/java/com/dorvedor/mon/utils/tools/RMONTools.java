/*
 * Static helpers for the app. The largest path builds a support email intent: its body collects
 * app, firmware, phone, Bluetooth, storage and time details and checks several of them against the
 * class's patterns. The same body, plus a dump of stored therapy sessions and sleep records, is
 * written to a summary file, and that file and the log files are attached through a FileProvider.
 * The other helpers cover file and asset I/O, hex and Base64 conversion, colour tweaks, battery
 * and network queries, and checks that log when code runs in the wrong process. Streams are closed
 * through closeQuietly, so most I/O failures are printed rather than thrown, except in methods
 * that declare IOException.
 */
package com.dorvedor.mon.utils.tools;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.local.RMON_FGDeviceDao;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.local.TherapySession;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.files.FileUtils;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.dorvedor.mon.utils.log.AppLogger;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public final class RMONTools {
    /**
     * Lowercase hex digits indexed by a nibble value from 0 to 15; bytesToHexString reads two
     * entries per byte.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /**
     * Three dotted numbers, then either "dev" plus one capital letter, or a number (or optional
     * digits plus a capital), a dot, digits and an optional capital; 1.2.3.devB and 1.2.3.4.56A
     * match, while 1.2.3 alone does not.
     */
    public static final Pattern VERSION_PATTERN = Pattern.compile("^\\d+\\.\\d+\\.\\d+\\.(?:dev[A-Z]|(?:\\d+|\\d*[A-Z])\\.\\d+[A-Z]?)$");
    /**
     * Firmware names must be "SW" followed by six dot-separated numbers, such as SW1.2.3.4.5.6;
     * createBugReportIntent also lets an empty name through.
     */
    public static final Pattern FIRMWARE_PATTERN = Pattern.compile("^SW\\d+\\.\\d+\\.\\d+\\.\\d+\\.\\d+\\.\\d+$");
    /**
     * Matches text that contains a space with at least one character on each side of it.
     */
    public static final Pattern PHONE_MODEL_PATTERN = Pattern.compile(".+ .+");
    public static final Pattern ON_OFF_PATTERN = Pattern.compile("ON|OFF");
    /**
     * Matches a number, whitespace and "MB", which is the form built for available storage, such
     * as "2048 MB".
     */
    public static final Pattern STORAGE_PATTERN = Pattern.compile("^\\d+\\s+MB$");
    /**
     * When set, getProcessName returns this instead of computing the name.
     */
    private static String cachedProcessName;
    /**
     * While false, checkInServiceProcess runs its process check.
     */
    private static boolean ipcChecked;

    /**
     * Sends an analytics event that carries the rejected value under the ERROR parameter; every
     * validation failure in the bug report goes through here.
     */
    private static void reportValidationError(String error) {
        Map<String, String> params = new HashMap();
        params.put(AnalyticsEvent.AnalyticsParam.ERROR.name(), error);
        AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.DATA_VALIDATION_INVALID_EMAIL_EXPORT, params);
    }

    /**
     * Builds a SEND_MULTIPLE email intent. The summary file holding the body is attached first,
     * followed by the app log files and then the activity logs.
     */
    public static Intent createBugReportIntent(BaseActivity activity) {
        String phoneMake = Build.MANUFACTURER;
        String phoneModel = Build.MODEL;
        String appVersion = RMONApplication.getInstance().getAppVersion();
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        String firmwareVersion = "";
        FgDevice fgDevice;
        // With a ready connection and a stored record for the connected device, only that device's
        // name is reported; otherwise the names of stored devices are joined with commas.
        if (activity.isConnectionReady()
                && (fgDevice = databaseManager.findFgDevice(IpcManager.getInstance().connectionStatus.fgIdentifier)) != null) {
            firmwareVersion = fgDevice.name;
        } else {
            // Sorted by id in descending order and capped at five rows, so at most five names
            // appear.
            List<FgDevice> fgDevices = databaseManager.daoSession.fgDeviceDao.queryBuilder().orderDesc(new Property[]{RMON_FGDeviceDao.Properties.id}).limit(5).build().list();
            List<String> fgVersions = new ArrayList();
            String unsupported = activity.getString(R.string.unsupported);
            for (FgDevice device : fgDevices) {
                String name = device.name;
                String version = device.name;
                // An empty name counts as supported and adds an empty entry. A name such as "X1"
                // fails the pattern, is reported, and is listed as the unsupported text, so
                // devices "SW1.2.3.4.5.6" and "X1" give "SW1.2.3.4.5.6, " followed by that text.
                boolean supported = version.isEmpty() || FIRMWARE_PATTERN.matcher(version).matches();
                if (!supported) {
                    reportValidationError(version);
                }
                if (!supported) {
                    name = unsupported;
                }
                fgVersions.add(name);
            }
            firmwareVersion = TextUtils.join(", ", fgVersions);
        }
        AccountManager.getInstance();
        String lastFgSerialNo = AccountManager.getLastConnectedFgSerialNumber(activity);
        String phoneModelAndMake = phoneMake + " " + phoneModel;
        String androidVersion = Build.VERSION.RELEASE;
        // Only "ON" or "OFF" can be produced here, so the ON_OFF check below passes for any value
        // built on this line.
        String bluetoothState = BluetoothAdapter.getDefaultAdapter().isEnabled() ? "ON" : "OFF";
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division by 1048576 (2^20) turns bytes into whole mebibytes and truncates;
        // 5,500,000 available bytes gives "5 MB".
        String availableStorage = Long.toString((stat.getAvailableBytes() / 1048576)) + " MB";
        DateTime time = new DateTime();
        // Joda's DateTime.toString prints ISO 8601 with the default time zone offset.
        String timeDate = time.toString();
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"technical-support@mail.example"});
        String unsupportedText = activity.getString(R.string.unsupported);
        // Values that fail validation are reported and replaced with the "unsupported" text
        boolean phoneModelValid = PHONE_MODEL_PATTERN.matcher(phoneModelAndMake).matches();
        if (!phoneModelValid) {
            reportValidationError(phoneModelAndMake);
        }
        boolean bluetoothStateValid = ON_OFF_PATTERN.matcher(bluetoothState).matches();
        if (!bluetoothStateValid) {
            reportValidationError(bluetoothState);
        }
        boolean availableStorageValid = STORAGE_PATTERN.matcher(availableStorage).matches();
        if (!availableStorageValid) {
            reportValidationError(availableStorage);
        }
        StringBuffer bufferEmailMessage = new StringBuffer();
        // Each line is a localized label, a space and a value. App version falls back to the
        // unsupported text when empty, and failed phone model, Bluetooth and storage values are
        // replaced by it; firmware, serial number, OS version and time are inserted unchanged.
        bufferEmailMessage.append("\n" + "---------------------------------------" + "\n").append(activity.getString(R.string.bug_report_body) + "\n").append(activity.getString(R.string.bug_report_app_version) + " " + (TextUtils.isEmpty(appVersion) ? unsupportedText : appVersion) + "\n").append(activity.getString(R.string.bug_report_firmware_version) + " " + firmwareVersion + "\n").append(activity.getString(R.string.bug_report_serial_number) + " " + lastFgSerialNo + "\n").append(activity.getString(R.string.bug_report_phone_model) + " " + (phoneModelValid ? phoneModelAndMake : unsupportedText) + "\n").append(activity.getString(R.string.bug_report_phone_os) + " " + androidVersion + "\n").append(activity.getString(R.string.bug_report_bluetooth) + " " + (bluetoothStateValid ? bluetoothState : unsupportedText) + "\n").append(activity.getString(R.string.bug_report_available_storage) + " " + (availableStorageValid ? availableStorage : unsupportedText) + "\n").append(activity.getString(R.string.bug_report_time) + " " + timeDate + "\n");
        String emailMessage = bufferEmailMessage.toString();
        intent.putExtra("android.intent.extra.TEXT", emailMessage);
        intent.putExtra("android.intent.extra.SUBJECT", activity.getResources().getString(R.string.bug_report_subject));
        ArrayList<Uri> uris = new ArrayList();
        // writeSummaryFile returns its path whether or not the write succeeded, and it is added
        // first so the summary leads the attachment list.
        uris.add(FileProvider.getUriForFile(activity, "com.dorvedor.airmini.fileprovider", writeSummaryFile(emailMessage, activity)));
        File[] logFiles = AppLogger.listLogFiles(RMONApplication.getInstance());
        // A null or empty listing adds nothing; each file found becomes a content URI under the
        // same provider authority as the summary.
        if (logFiles != null && logFiles.length > 0) {
            for (File logFile : logFiles) {
                uris.add(FileProvider.getUriForFile(activity, "com.dorvedor.airmini.fileprovider", logFile));
            }
        }
        File[] logs = FileUtils.listActivityLogs(activity);
        if (logs != null && logs.length > 0) {
            for (File log : logs) {
                uris.add(FileProvider.getUriForFile(activity, "com.dorvedor.airmini.fileprovider", log));
            }
        }
        intent.putExtra("android.intent.extra.STREAM", uris);
        // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving mail app read
        // the attached content URIs.
        intent.addFlags(1);
        intent.setType("vnd.android.cursor.dir/email");
        return intent;
    }

    /**
     * Overwrites the summary file in the logs directory (append is false) with the email body
     * followed by the database dump. An IOException is printed and the path is still returned, so
     * the file may be missing or partial.
     */
    private static File writeSummaryFile(String summaryStr, Context context) {
        boolean append = false;
        File path = new File(AppLogger.getLogsDir(context) + File.separator + "airmini_summary.txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(path, append);
            writer.append(summaryStr).append(buildSessionSummary(context)).flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
        return path;
    }

    /**
     * Adds a therapy-session header and one line per session with ISO start and end times. Then it
     * adds a sleep-record header and one line per record with start, end, score and duration. Both
     * tables are loaded in full.
     */
    private static String buildSessionSummary(Context context) {
        StringBuilder summaryBuilder = new StringBuilder();
        List<TherapySession> sessions = DatabaseManager.getInstance().daoSession.therapySessionDao.loadAll();
        summaryBuilder.append(context.getString(R.string.bug_report_therapy_session));
        for (TherapySession session : sessions) {
            summaryBuilder.append(String.format("%s %s, %s\n", new Object[]{context.getString(R.string.bug_report_session), TimeUtils.toIsoString(session.startDate), TimeUtils.toIsoString(session.endDate)}));
        }
        List<SleepRecord> sleepRecords = DatabaseManager.getInstance().daoSession.sleepRecordDao.loadAll();
        summaryBuilder.append(context.getString(R.string.bug_report_sleep_record));
        for (SleepRecord record : sleepRecords) {
            int minutes = record.minutes;
            Object[] objArr = new Object[5];
            objArr[0] = context.getString(R.string.bug_report_record);
            objArr[1] = TimeUtils.toIsoString(record.startTime);
            objArr[2] = TimeUtils.toIsoString(record.endTime);
            // The score is the integer total converted to Float, so it prints with a fraction: a
            // total of 85 appears as "85.0".
            Float score = (float) record.totalScore().intValue();
            if (score == null) {
                score = Float.valueOf(0.0f);
            }
            objArr[3] = score;
            // Minutes become h:mm; 135 minutes gives 135/60 = 2 and 135%60 = 15, printed as
            // "2:15".
            objArr[4] = String.format("%d:%02d", new Object[]{Integer.valueOf(minutes / 60), Integer.valueOf(minutes % 60)});
            summaryBuilder.append(String.format("%s %s, %s, %s, %s\n", objArr));
        }
        return summaryBuilder.toString();
    }

    /**
     * Writes contents to a path relative to the app's files directory after creating its parent
     * directories. An existing file is overwritten, and an IOException is swallowed.
     */
    public static void writeStringAsFile(String contents, String filePath) {
        FileWriter wrt = null;
        try {
            File file = new File(RMONApplication.getInstance().getFilesDir(), filePath);
            // ensureDirectory skips the final path segment, so only the parents of the target file
            // are created.
            ensureDirectory(file.getAbsolutePath());
            wrt = new FileWriter(file);
            new StringBuilder("writeStringAsFile path file:").append(file.getAbsolutePath());
            wrt.write(contents);
            wrt.flush();
        } catch (IOException e) {
            return;
        } finally {
            closeQuietly(wrt);
        }
    }

    /**
     * Splits on "/" and calls mkdirs for each growing prefix except the last segment: "/a/b/c.txt"
     * yields "", "/a", then "/a/b". It returns false only if an exception is thrown, otherwise
     * true whatever mkdirs reported.
     */
    public static boolean ensureDirectory(String absolutePath) {
        boolean dirCreated = true;
        try {
            String[] dirs = absolutePath.split("/");
            String dirPath = "";
            for (int i = 0; i < dirs.length - 1; i++) {
                if (dirs[i].length() > 0) {
                    dirPath = dirPath + "/" + dirs[i];
                }
                new File(dirPath).mkdirs();
            }
            return dirCreated;
        } catch (Exception e) {
            return false;
        }
    }

    public static File getAppFilesDirectory() {
        return RMONApplication.getInstance().getFilesDir();
    }

    /**
     * Reads an asset as text; readStreamAsString closes the stream and drops line breaks.
     */
    public static String readAssetAsString(Context context, String fileName) throws IOException {
        AssetManager manager = context.getResources().getAssets();
        InputStream inputStream = manager.open(fileName);
        String returnContent = readStreamAsString(inputStream);
        return returnContent;
    }

    /**
     * Copies an asset into destDir under its last path segment, so "fonts/x.ttf" becomes
     * destDir/x.ttf. It creates destDir when absent and overwrites an existing file.
     */
    public static File copyAssetToDirectory(Context context, String assetPath, File destDir) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        String destFileName = assetPath.substring(assetPath.lastIndexOf("/") + 1);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        File destFile = new File(destDir, destFileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                // The loop ends at the first read that yields no bytes, which is -1 at end of
                // stream; finally closes both streams even when an exception propagates.
                if (read > 0) {
                    out.write(buffer, 0, read);
                } else {
                    return destFile;
                }
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Deletes the cache entry named by the URL's last path segment, so "x/y/b.png" removes b.png
     * from the cache directory; the delete result is ignored.
     */
    public static void deleteCachedFile(Context context, String url) {
        new File(context.getCacheDir(), url.substring(url.lastIndexOf("/") + 1)).delete();
    }

    /**
     * Each byte is masked to 0..255 and split into high and low nibbles, so {0x0F, 0xA0} becomes
     * "0fa0"; the output is always twice the input length.
     */
    public static synchronized String bytesToHexString(byte[] bytes) {
        String str;
        synchronized (RMONTools.class) {
            char[] hexChars = new char[(bytes.length * 2)];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 255;
                hexChars[j * 2] = HEX_DIGITS[v >>> 4];
                hexChars[(j * 2) + 1] = HEX_DIGITS[v & 15];
            }
            str = new String(hexChars);
        }
        return str;
    }

    public static String decodeBase64ToHex(String input) {
        if (input == null) {
            return null;
        }
        // Flag 0 is Base64.DEFAULT; a null input returns null before decoding.
        byte[] bytes = Base64.decode(input, 0);
        return bytesToHexString(bytes);
    }

    /**
     * Joins lines without their separators, so "a\nb" reads as "ab". An exception is printed and
     * the text read so far is returned; the scanner and the stream are both closed.
     */
    public static String readStreamAsString(InputStream inputStream) {
        StringBuilder outputBuilder = new StringBuilder();
        Scanner inputScanner = new Scanner(inputStream, "UTF-8");
        try {
            while (inputScanner.hasNextLine()) {
                outputBuilder.append(inputScanner.nextLine());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputScanner);
            closeQuietly(inputStream);
        }
        return outputBuilder.toString();
    }

    /**
     * Null is ignored, and an IOException on close is printed rather than rethrown, which lets
     * callers use it inside finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new list holding, in their original order, the items for which the predicate
     * returns true; the input list is left as it was.
     */
    public static <T> List<T> filter(List<T> list, Predicate2<T> predicate) {
        List<T> ret = new ArrayList();
        for (T t : list) {
            if (predicate.apply(t)) {
                ret.add(t);
            }
        }
        return ret;
    }

    public static boolean isPluggedIn(Context context) {
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing. Plugged values 1 and 2 are BatteryManager's AC and USB constants; any other
        // value, including the default -1, gives false.
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        int plugged = intent.getIntExtra("plugged", -1);
        return plugged == 1 || plugged == 2;
    }

    /**
     * Scales the existing alpha instead of replacing it: an opaque colour (255) with alpha 0.5
     * gives round(127.5) = 128.
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(((float) Color.alpha(color)) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Multiplies saturation by 1.15 and caps it at 1, so 0.6 becomes 0.69 and 0.9 becomes 1.0. Hue
     * and value are kept, and the one-argument HSVToColor returns a fully opaque result.
     */
    public static int boostSaturation(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] * 1.15f;
        if (hsv[1] > 1.0f) {
            hsv[1] = 1.0f;
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * The app process uses the package name as it is; any other process type appends the
     * bluetooth_process_name string resource to it.
     */
    public static String getProcessName(Context context, RMONApplication.RMONProcess processType) {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }
        return processType == RMONApplication.RMONProcess.APP ? "com.dorvedor.airmini.china" : "com.dorvedor.airmini.china" + context.getString(R.string.bluetooth_process_name);
    }

    public static void logIpcStatus(boolean check) {
        logIfFalse(check, AppLogger.LogCategory.IPC, "");
    }

    /**
     * Logs only when check is false and the message has at least one character.
     */
    public static void logIfFalse(boolean check, AppLogger.LogCategory category, String message) {
        if (!check && !message.isEmpty()) {
            AppLogger.logEvent(category, message);
        }
    }

    /**
     * Logs under IPC when running in the app process; once ipcChecked is true, the check is
     * skipped.
     */
    public static void checkInServiceProcess() {
        if (!ipcChecked) {
            if (isAppProcess()) {
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "RMONTools: In app process, should be in the service process!");
            }
        }
    }

    /**
     * Logs under DBS whenever the current process is not the app process.
     */
    public static void checkInAppProcess() {
        if (!isAppProcess()) {
            AppLogger.logEvent(AppLogger.LogCategory.DBS, "RMONTools: In service process, should be in the app process!");
        }
    }

    /**
     * Run on every DatabaseManager.getInstance(). The database lives in the app process, so this
     * only logs when it is requested from the service process.
     */
    public static void onDatabaseInstanceRequested() {
        checkInAppProcess();
    }

    /**
     * Compares the process type reported by the application object with APP.
     */
    private static boolean isAppProcess() {
        return RMONApplication.getInstance().getProcess() == RMONApplication.RMONProcess.APP;
    }

    /**
     * availMem is divided into whole mebibytes before widening to double, so the text always ends
     * in ".0"; 3,000,000,000 bytes gives "2861.0 Mb".
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService("activity")).getMemoryInfo(mi);
        return ((double) (mi.availMem / 1048576)) + " Mb";
    }

    public static String getStringByName(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * Returns the first top-level asset name ending with filename, in the order list returns them,
     * or "" when none matches or listing fails.
     */
    public static String findAssetEndingWith(Context context, String filename) {
        try {
            for (String nextFile : context.getAssets().list("")) {
                if (nextFile.endsWith(filename)) {
                    return nextFile;
                }
            }
        } catch (IOException e) {
        }
        return "";
    }

    /**
     * True only when an active network exists and reports itself connected; any exception gives
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                connected = true;
            }
            return connected;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Serializable holder for one sleep session's scores, counts, percentiles and usage, with
     * start and end dates each paired with an int time-zone field. Only eventsCount, ipapCount,
     * leakCount and sessionId are public.
     */
    public static class RMON_PluginSleepRecord implements Serializable {
        private Float ahi;
        private Date endDate;
        private int endDateTimeZone;
        public Integer eventsCount;
        private Integer eventsScore;
        private long id;
        public Integer ipapCount;
        public Integer leakCount;
        private Float leakPercentile;
        private Integer leakScore;
        private Integer maskScore;
        private Float pressurePercentile;
        public long sessionId;
        private Integer sleepScore;
        private Date startDate;
        private int startDateTimeZone;
        private int totalUsage;
        private Integer usageScore;
    }

    /**
     * Serializable bundle of sleep records and a serial number that starts empty rather than null.
     */
    public static class SavedData implements Serializable {
        List<RMON_PluginSleepRecord> recordList;
        String serialNumber = "";
    }

    /**
     * Single-method test used by filter; returning true keeps the item.
     */
    public interface Predicate2<T> {
        boolean apply(T item);
    }
}
