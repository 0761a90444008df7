/*
 * Stores SettingsHistory entities in RMON__FGSETTINGS_HISTORY through greenDAO. rowKey maps to _id
 * and changedAt to the required ACTIVE_FROM column as epoch milliseconds. settingsJson maps to the
 * nullable JSON text column and deviceKey to the nullable SETTINGS_ID column. bindValues writes
 * these in column order, and the two readEntity methods read them back at the same positions.
 * attachEntity gives loaded entries the session and the session's fgSettingsHistoryDao.
 */
package com.dorvedor.mon.model.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RMON_FGSettingsHistoryDao extends AbstractDao<SettingsHistory, Long> {

    public static final String TABLENAME = "RMON__FGSETTINGS_HISTORY";
    /**
     * Kept so attachEntity can pass it to loaded entities. It may be null.
     */
    private MonDaoSession daoSession;


    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property activeFrom = new Property(1, Date.class, "activeFrom", false, "ACTIVE_FROM");
        public final static Property json = new Property(2, String.class, "json", false, "JSON");
        /**
         * The settingsId property is held in the entity field deviceKey, so queries on this
         * property filter by that value.
         */
        public final static Property settingsId = new Property(3, Long.class, "settingsId", false, "SETTINGS_ID");
    }

    public RMON_FGSettingsHistoryDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Apart from the key, only ACTIVE_FROM is NOT NULL. SETTINGS_ID has no foreign key
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__FGSETTINGS_HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACTIVE_FROM\" INTEGER NOT NULL ," + // 1: activeFrom
                "\"JSON\" TEXT," + // 2: json
                "\"SETTINGS_ID\" INTEGER);"); // 3: settingsId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"RMON__FGSETTINGS_HISTORY\"");
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(SettingsHistory o) {
        SettingsHistory entity = o;
        return entity != null ? entity.rowKey : null;
    }

    @Override
    public final Long updateKeyAfterInsert(SettingsHistory entity, long rowId) {
        entity.rowKey = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, SettingsHistory o) {
        SettingsHistory entity = o;
        // Clearing keeps a skipped null field, such as settingsJson or deviceKey, from inheriting
        // the previous row's bound value.
        stmt.clearBindings();

        Long rowKey = entity.rowKey;
        if (rowKey != null) {
            stmt.bindLong(1, rowKey);
        }
        // changedAt has no null check, so a null value throws NullPointerException here, before
        // the row reaches the database.
        stmt.bindLong(2, entity.changedAt.getTime());

        String settingsJson = entity.settingsJson;
        if (settingsJson != null) {
            stmt.bindString(3, settingsJson);
        }
 
        Long deviceSettingsKey = entity.deviceKey;
        if (deviceSettingsKey != null) {
            stmt.bindLong(4, deviceSettingsKey);
        }
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public final SettingsHistory readEntity(Cursor cursor, int offset) {

        // The constructor arguments come in the order id, activeFrom, json, settingsId, matching
        // the column positions.
        SettingsHistory entity = new SettingsHistory(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                new java.util.Date(cursor.getLong(offset + 1)), // activeFrom
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // json
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // settingsId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(SettingsHistory o) {
        SettingsHistory entity = o;
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        // settingsHistoryDao is the session's fgSettingsHistoryDao, or null when no session was
        // given.
        entity.settingsHistoryDao = daoSession != null ? daoSession.fgSettingsHistoryDao : null;
    }

    @Override
    public final void readEntity(Cursor cursor, SettingsHistory entity, int offset) {
        // Refreshes the entity in place using the same positions as the constructor form.
        entity.rowKey = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.changedAt = new Date(cursor.getLong(offset + 1));
        entity.settingsJson = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.deviceKey = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SettingsHistory entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(SettingsHistory entity) {
        // An entity with a null rowKey counts as having no stored row.
        return entity.rowKey != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO store the generated id into rowKey after an insert.
        return true;
    }
}
