package com.dorvedor.mon.model.manager;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import android.content.Context;
import android.widget.Toast;

import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification.DataType;
import com.dorvedor.mon.model.json.DataSyncDates;
import com.dorvedor.mon.model.local.DaoMaster;
import com.dorvedor.mon.model.local.DataSyncDate;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.local.MonDaoSession;
import com.dorvedor.mon.model.local.RMON_DataSyncDatesDao;
import com.dorvedor.mon.model.local.RMON_FGDeviceDao;
import com.dorvedor.mon.model.local.RMON_FGSettingsHistoryDao;
import com.dorvedor.mon.model.local.RMON_SleepRecordDao;
import com.dorvedor.mon.model.local.RMON_TherapySessionDao;
import com.dorvedor.mon.model.local.SettingsHistory;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.local.TherapySession;
import com.dorvedor.mon.model.local.UpgradeHelper;
import com.dorvedor.mon.model.local.UserAccount;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

import org.joda.time.Interval;

/**
 * Allows database access. Holds the database connection and all DOA-s.
 */

public final class DatabaseManager {
    /**
     * The DAO Session
     */
    public MonDaoSession daoSession;
    /**
     * Built lazily by getInstance and cleared by resetDatabase, so the next getInstance call
     * builds a fresh manager.
     */
    protected static DatabaseManager instance = null;
    private UserAccount currentUser;

    /**
     * Opens the encrypted database, creating and storing its key on first use.
     */
    public DatabaseManager() {
        // Always uses the application context, so the manager does not hold on to any activity.
        Context context = RMONApplication.getInstance().getApplicationContext();
        DaoMaster.OpenHelper helper = new UpgradeHelper(context, "monaco-db");

        // Called before readKey so the static key store is loaded; readKey dereferences it
        // directly.
        MasterKeyStore.getInstance();
        String password = MasterKeyStore.readKey(dbKeyFileName, "");
        // readKey returns an empty result both when there is no key file yet and when reading
        // fails, so either case leads to a new key here.
        if (password.isEmpty()) {
            SecureRandom sr = new SecureRandom();
            // 20 random bytes; the hex string built from them is what gets stored and passed on
            // below.
            byte[] randbytes = new byte[20];
            sr.nextBytes(randbytes);
            password = RMONTools.bytesToHexString(randbytes);
            MasterKeyStore.getInstance();
            // The result of storeKey is ignored. If storing fails, this run still uses the new
            // key, but the next start reads nothing and generates a different one.
            MasterKeyStore.storeKey(password, dbKeyFileName, "");
        }

        Database db = null;
        db = helper.getEncryptedWritableDb(password);
        daoSession = new DaoMaster(db).newSession();
        // Runs after the session is created, on every construction, not only on first install.
        DaoMaster.createAllTables(db, true);
    }

    /**
     * Field initializers run before the constructor body in Java, so this name is already set when
     * the constructor reads it above.
     */
    private String dbKeyFileName = "dbKeyFile";

    /**
     * Initializes DatabaseManager or returns existing instance
     *
     * @return The DatabaseManager
     */
    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            // Runs only before the first construction, not on later calls.
            SharedPrefsNames.prepareForDatabase();
            instance = new DatabaseManager();
        }
        // Runs on every request, including when the instance already exists.
        RMONTools.onDatabaseInstanceRequested();
        return instance;
    }

    /**
     * Deletes the database file and drops the current instance.
     */
    public static void resetDatabase() {
        // Nothing to do when no manager was ever built; the database file is left untouched in
        // that case.
        if (instance == null)
            return;

        Context context = RMONApplication.getInstance();
        // Only the database file is deleted; the key file stays, so a rebuilt manager reuses the
        // same stored key.
        context.deleteDatabase("monaco-db");

        try {
            // Toast can throw when called from a thread without a looper; the exception is
            // swallowed so the reset still completes.
            Toast.makeText(context, "Restarted DB instance, all data deleted.", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException re) {
            // unusual conditions, may be we are on the background thread?
        }
        instance = null;
    }

    /**
     * Sets current logged in user and saves it in the DB.
     *
     * @return true if successful
     */
    public final boolean setCurrentUser(UserAccount account) {

        // currentUser changes only after the save succeeds; on any exception the previous user is
        // kept and false is returned.
        try {
            // save to database
            daoSession.userDao.insertOrReplace(account);
            currentUser = account;

            return true;
        } catch (Exception e) {
            // unable to save user;
            return false;
        }
    }

    /**
     * Deletes expired sleep records
     */
    public final void deleteExpiredSleepRecords() {
        Date earliestSleepRecordStartDate = DataSyncDates.getEarliestAllowedTimeForNow().toDate();
        for (Iterator iterator = daoSession.sleepRecordDao.queryBuilder()
                .where(RMON_SleepRecordDao.Properties.startDate.lt(earliestSleepRecordStartDate), new WhereCondition[0]).build().list()
                .iterator(); iterator.hasNext();) {
            // Each matching record is deleted one at a time through its own delete method.
            SleepRecord record = (SleepRecord) iterator.next();
            record.delete();
        }
    }

    /**
     * Finds FGDevice object based on macAddress or creates and saves new one
     *
     * @param macAddress identifying the device
     */
    public final synchronized FgDevice getOrCreateFgDevice(String macAddress) {
        FgDevice device = findFgDevice(macAddress);
        if (device == null) {
            String eventDescription = String.format("No device found for FG identifier %s", macAddress);
            AppLogger.logEvent(AppLogger.LogCategory.DBS, eventDescription);
            device = new FgDevice(macAddress);
            // The serial number starts out as the address, so it is null below only when a null
            // address was passed.
            device.serialNumber = macAddress;

            // protect from null values
            if (device.firmware == null) {
                device.firmware = "";
            }
            if (device.model == null) {
                device.model = "";
            }
            if (device.serialNumber == null) {
                device.serialNumber = "";
            }
            if (device.name == null) {
                device.name = "";
            }

            // Saved before the sync dates are built, which read device.rowKey.
            daoSession.fgDeviceDao.insertOrReplace(device);
            // generate timestamps for data sync
            for (DataType type : DataType.values()) {
                // No sync-date rows are created for these two types; getDataSyncDate returns a new
                // unsaved object for them.
                if (type == DataType.FLOW_25Hz || type == DataType.PRESS_25Hz) {
                    continue;
                }
                DataSyncDate date = new DataSyncDate(device.rowKey, type.getSerializedName());
                daoSession.dataSyncDatesDao.insert(date);
            }
        }

        return device;
    }

    /**
     * Retrieves data sync date for fg and given data type.
     *
     * @param fgMacAddress Fg device mac address
     * @param type         Type of data that holds date for
     * @return Saved DataSyncDate object for given data type
     */
    public final DataSyncDate getDataSyncDateForFg(String fgMacAddress, DataType type) {

        // Looking up a sync date for an unknown address creates and saves a device as a side
        // effect.
        FgDevice device = getOrCreateFgDevice(fgMacAddress);
        return getDataSyncDate(device.rowKey, type);
    }

    /**
     * Retrieves data sync date for fg and given data type.
     *
     * @param fgDeviceId Row key of the fg device
     * @param type       Type of data that holds date for
     * @return Saved DataSyncDate object, or a new unsaved one if none found
     */
    public final DataSyncDate getDataSyncDate(Long fgDeviceId, DataType type) {
        DataSyncDate date = daoSession.dataSyncDatesDao
                .queryBuilder()
                .where(RMON_DataSyncDatesDao.Properties.dataType.eq(type.getSerializedName()),
                        new WhereCondition[]{RMON_DataSyncDatesDao.Properties.dataSyncDatesId.eq(fgDeviceId)})
                .build().unique();

        // The fallback object is not saved; callers must persist it themselves if they need it
        // kept.
        return (date != null) ? date : new DataSyncDate(fgDeviceId, type
                .getSerializedName());
    }

    /**
     * @param macAddress The macAddress of the fg in search
     * @return Fg device with specified mac address
     */
    public final FgDevice findFgDevice(String macAddress) {
        return daoSession.fgDeviceDao.queryBuilder()
                .where(RMON_FGDeviceDao.Properties.fgMacAddress.eq((Object) macAddress), new WhereCondition[0]).build().unique();
    }


    /**
     * Find therapy session for the given start date
     */
    public static TherapySession findTherapySession(MonDaoSession daoSession, Date startDate) {
        return daoSession.therapySessionDao.queryBuilder()
                .where(RMON_TherapySessionDao.Properties.startDate.lt(startDate), new WhereCondition[0])
                .orderDesc(new Property[]{RMON_TherapySessionDao.Properties.startDate}).limit(1).build().unique();
    }

    /**
     * Finds current therapy session
     *
     * @param date date
     * @return A therapy session for the given date.
     */
    public final TherapySession findTherapySessionOn(Date date) {
        return daoSession.therapySessionDao.queryBuilder()
                .where(RMON_TherapySessionDao.Properties.startDate.le(date), new WhereCondition[0])
                .whereOr(RMON_TherapySessionDao.Properties.stopDate.ge(date),
                        RMON_TherapySessionDao.Properties.stopDate.isNull(), new WhereCondition[0]).build()
                .unique();
    }

    /**
     * Get or create a sleep record for a given date
     *
     * @param date date
     * @return A sleep record for the given date or a new one if none found.
     */
    public final SleepRecord getOrCreateSleepRecord(Date date) {
        SleepRecord document = findSleepRecordOn(date);
        if (document == null) {
            document = new SleepRecord(date);
            daoSession.insert(document);
        }
        return document;
    }

    /**
     * Find a sleep record based on a date
     *
     * @param date date
     * @return A sleep record for the given date or null if none found.
     */
    private static SleepRecord findSleepRecord(MonDaoSession daoSession, Date date) {
        Interval interval = SleepRecord.sleepWindowFor(date);

        return daoSession.sleepRecordDao
                .queryBuilder()
                .where(RMON_SleepRecordDao.Properties.startDate.eq(interval.getStart().toDate()), new WhereCondition[0])
                .build().unique();
    }

    /**
     * Find a sleep record for a passed in date.
     *
     * @param date
     *            date
     * @return A sleep record for the given date or null if none found.
     */
    public final SleepRecord findSleepRecordOn(Date date) {
        return findSleepRecord(daoSession, date);
    }

    /**
     * Returns first matching @link{SleepRecord} for current sleep window.
     * Current is defined as the earliest matching sleep record for sleep window defined
     * on the current day.
     *
     * @return Sleep Record matching the current sleep window
     */
    public final SleepRecord getCurrentSleepRecord() {
        // The bounds come from the starts of two different windows, the current one and the
        // default one.
        Interval currentWindow = SleepRecord.currentSleepWindow();
        Interval defaultWindow = SleepRecord.defaultSleepWindow();

        org.joda.time.DateTime startTime = currentWindow.getStart();
        org.joda.time.DateTime endTime = defaultWindow.getStart();

        QueryBuilder<SleepRecord> queryBuilder = daoSession.sleepRecordDao
                .queryBuilder();

        return queryBuilder
                .whereOr(queryBuilder.and(RMON_SleepRecordDao.Properties.startDate.eq(Long.valueOf(startTime
                        .getMillis())), RMON_SleepRecordDao.Properties.totalUsage.gt(Integer.valueOf(0))), RMON_SleepRecordDao.Properties.startDate
                        .le(Long.valueOf(endTime.getMillis())), new WhereCondition[0])
                .orderDesc(new Property[]{RMON_SleepRecordDao.Properties.startDate}).limit(1).build().unique();
    }

    /**
     * Returns SettingsHistory based on settings id
     *
     * @param settingsId Id that identifies settings
     * @return Settings with given id or NULL
     */
    public final SettingsHistory findSettingsHistory(Long settingsId) {
        return daoSession.fgSettingsHistoryDao.queryBuilder()
                .where(RMON_FGSettingsHistoryDao.Properties.settingsId.isNotNull(),
                        new WhereCondition[]{RMON_FGSettingsHistoryDao.Properties.settingsId.eq(settingsId)})
                .orderDesc(new Property[]{RMON_FGSettingsHistoryDao.Properties.activeFrom}).limit(1).build()
                .unique();
    }


}
