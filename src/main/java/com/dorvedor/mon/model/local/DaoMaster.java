/*
 * Holds the fixed schema of twelve DAO tables at version 25. Static helpers create or drop every
 * table, the nested open helper builds the schema when a database file is first created, and an
 * instance registers each DAO class so that newSession can give the shared config map to a
 * MonDaoSession. The version passed to the open helper must equal the one passed to the master.
 * The DAO lists in createAllTables, dropAllTables and the constructor must name the same classes.
 */
package com.dorvedor.mon.model.local;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import android.content.Context;
import android.util.Log;

/** Registers the DAO classes of the schema and creates sessions for them. */
public final class DaoMaster extends AbstractDaoMaster {
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The ifNotExists flag is passed to each DAO, which adds IF NOT EXISTS so running this on
        // an existing schema does not fail; with false, any existing table makes CREATE TABLE
        // fail.
        RMON_UserDao.createTable(db, ifNotExists);
        RMON_UserProfileDao.createTable(db, ifNotExists);
        RMON_UserSettingsDao.createTable(db, ifNotExists);
        RMON_MaskDao.createTable(db, ifNotExists);
        RMON_FGDeviceDao.createTable(db, ifNotExists);
        RMON_FGSettingsHistoryDao.createTable(db, ifNotExists);
        RMON_FGCapabilitiesDao.createTable(db, ifNotExists);
        RMON_DataSyncDatesDao.createTable(db, ifNotExists);
        RMON_SleepRecordDao.createTable(db, ifNotExists);
        RMON_TherapySessionDao.createTable(db, ifNotExists);
        RMON_ValueItemDao.createTable(db, ifNotExists);
        RMON_SleepEventDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db) {
        RMON_UserDao.dropTable(db);
        RMON_UserProfileDao.dropTable(db);
        RMON_UserSettingsDao.dropTable(db);
        RMON_MaskDao.dropTable(db);
        RMON_FGDeviceDao.dropTable(db);
        RMON_FGSettingsHistoryDao.dropTable(db);
        RMON_FGCapabilitiesDao.dropTable(db);
        RMON_DataSyncDatesDao.dropTable(db);
        RMON_SleepRecordDao.dropTable(db);
        RMON_TherapySessionDao.dropTable(db);
        RMON_ValueItemDao.dropTable(db);
        RMON_SleepEventDao.dropTable(db);
    }

    /**
     * Open helper that creates all tables when the database is created.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // The platform compares this version with the stored one to choose between onCreate
            // and onUpgrade.
            super(context, name, 25);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 25");
            // false is enough because onCreate runs only for a fresh database that has no tables
            // yet.
            DaoMaster.createAllTables(db, false);
        }
    }

    /** Creates a new DaoMaster which references the given database. */
    public DaoMaster(Database db) {
        super(db, 25);
        // Each registration builds a DaoConfig from the class's static table name and property
        // list and stores it in daoConfigMap, which MonDaoSession later clones once per session.
        registerDaoClass(RMON_UserDao.class);
        registerDaoClass(RMON_UserProfileDao.class);
        registerDaoClass(RMON_UserSettingsDao.class);
        registerDaoClass(RMON_MaskDao.class);
        registerDaoClass(RMON_FGDeviceDao.class);
        registerDaoClass(RMON_FGSettingsHistoryDao.class);
        registerDaoClass(RMON_FGCapabilitiesDao.class);
        registerDaoClass(RMON_DataSyncDatesDao.class);
        registerDaoClass(RMON_SleepRecordDao.class);
        registerDaoClass(RMON_TherapySessionDao.class);
        registerDaoClass(RMON_ValueItemDao.class);
        registerDaoClass(RMON_SleepEventDao.class);
    }

    public final MonDaoSession newSession() {
        // Defaults to a per-session identity scope, so the session returns the same object for a
        // key it has already loaded.
        return new MonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public final MonDaoSession newSession(IdentityScopeType type) {
        return new MonDaoSession(db, type, daoConfigMap);
    }
}
