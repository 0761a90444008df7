package com.dorvedor.mon.model.local;

import a.a.a.b_2;

import android.content.Context;
import android.util.Log;

/** Registers the DAO classes of the schema and creates sessions for them. */
public final class DaoMaster extends b_2 {
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(a.a.a.a.b db, boolean ifNotExists) {
        // Create, drop and registration must all list the same twelve DAOs, or a table is left out
        // of one step.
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
    public static void dropAllTables(a.a.a.a.b db) {
        // Each drop uses IF EXISTS, so a missing table does not stop the rest from being dropped.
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
    public static abstract class OpenHelper extends a.a.a.a.e {
        public OpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void a(a.a.a.a.b db) {
            // Creates without IF NOT EXISTS, so this fails if any of the tables already exists.
            Log.i("greenDAO", "Creating tables for schema version 25");
            DaoMaster.createAllTables(db, false);
        }
    }

    /** Creates a new DaoMaster which references the given database. */
    public DaoMaster(a.a.a.a.b db) {
        super(db);
        // Every DAO must be registered here. MonDaoSession looks each one up by class and throws
        // NullPointerException when one is missing.
        a(RMON_UserDao.class);
        a(RMON_UserProfileDao.class);
        a(RMON_UserSettingsDao.class);
        a(RMON_MaskDao.class);
        a(RMON_FGDeviceDao.class);
        a(RMON_FGSettingsHistoryDao.class);
        a(RMON_FGCapabilitiesDao.class);
        a(RMON_DataSyncDatesDao.class);
        a(RMON_SleepRecordDao.class);
        a(RMON_TherapySessionDao.class);
        a(RMON_ValueItemDao.class);
        a(RMON_SleepEventDao.class);
    }

    public final MonDaoSession a() {
        // Each call returns a new session holding fresh DAO instances.
        return new MonDaoSession(a_4, a.a.a.b.d.Session, c);
    }
}
