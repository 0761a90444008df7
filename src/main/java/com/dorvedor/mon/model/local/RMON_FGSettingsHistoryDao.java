package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.Date;

/**
 * The entity's changedAt is stored in ACTIVE_FROM, settingsJson in JSON and deviceKey in
 * SETTINGS_ID.
 */
public class RMON_FGSettingsHistoryDao extends a.a.a.a_2 {

    public static final String TABLENAME = "RMON__FGSETTINGS_HISTORY";
    private MonDaoSession daoSession;


    public static class Properties {
        public final static a.a.a.f id = new a.a.a.f(0, Long.class, "id", true, "_id");
        public final static a.a.a.f activeFrom = new a.a.a.f(1, Date.class, "activeFrom", false, "ACTIVE_FROM");
        public final static a.a.a.f json = new a.a.a.f(2, String.class, "json", false, "JSON");
        public final static a.a.a.f settingsId = new a.a.a.f(3, Long.class, "settingsId", false, "SETTINGS_ID");
    }

    public RMON_FGSettingsHistoryDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"RMON__FGSETTINGS_HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACTIVE_FROM\" INTEGER NOT NULL ," + // 1: activeFrom
                "\"JSON\" TEXT," + // 2: json
                "\"SETTINGS_ID\" INTEGER);"); // 3: settingsId
    }

    /** Drops the underlying database table. */
    public static void dropTable(a.a.a.a.b db) {
        db.a("DROP TABLE IF EXISTS \"RMON__FGSETTINGS_HISTORY\"");
    }

    /** @inheritdoc */
    @Override
    public final Object a(Object o) {
        SettingsHistory entity = (SettingsHistory) o;
        return entity != null ? entity.rowKey : null;
    }

    @Override
    public final Object a(Object entity, long rowId) {
        ((SettingsHistory)entity).rowKey = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void a(a.a.a.a.c stmt, Object o) {
        SettingsHistory entity = (SettingsHistory) o;
        stmt.c();

        Long rowKey = entity.rowKey;
        if (rowKey != null) {
            stmt.a(1, rowKey);
        }
        // changedAt must be non-null. The column is NOT NULL, and getTime() on a null throws
        // NullPointerException. The value is stored as epoch milliseconds.
        stmt.a(2, entity.changedAt.getTime());

        String settingsJson = entity.settingsJson;
        if (settingsJson != null) {
            stmt.a(3, settingsJson);
        }
 
        // deviceKey goes to SETTINGS_ID at position 4, and a null leaves that column NULL.
        Long deviceSettingsKey = entity.deviceKey;
        if (deviceSettingsKey != null) {
            stmt.a(4, deviceSettingsKey);
        }
    }

    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    public final Object b(Cursor cursor) {

        // Argument order follows the column order: id, activeFrom, json, settingsId. ACTIVE_FROM
        // is read without a NULL check because the column forbids NULL.
        SettingsHistory entity = new SettingsHistory(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                new java.util.Date(cursor.getLong(1)), // activeFrom
                cursor.isNull(2) ? null : cursor.getString(2), // json
                cursor.isNull(3) ? null : cursor.getLong(3) // settingsId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void b(Object o) {
        SettingsHistory entity = (SettingsHistory) o;
        super.b(entity);
        entity.daoSession = daoSession;
        // Without a session the entity gets no dao reference.
        entity.fgSettingsHistoryDao = daoSession != null ? daoSession.fgSettingsHistoryDao : null;
    }
}
