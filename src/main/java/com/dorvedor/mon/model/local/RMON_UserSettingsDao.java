/*
 * Maps ProfileSettings objects to the RMON__USER_SETTINGS table, where every column except the key
 * allows NULL. bindValues writes each field into the statement slot one above its Properties
 * ordinal, and the readEntity methods read it back from offset plus that ordinal, turning NULL
 * into null. The key is entity.settingsId, which is null until insert and then holds the new row
 * id. This DAO keeps no session reference and does not override attachEntity.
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

public class RMON_UserSettingsDao extends AbstractDao<ProfileSettings, Long> {

    /**
     * Must match the table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "RMON__USER_SETTINGS";

    /**
     * Properties of entity ProfileSettings.<br/>
     * Can be used for QueryBuilder and for referencing column names
     * 
     */
    public static class Properties {
        /**
         * An ordinal gives the cursor offset and, plus one, the bind slot; the four Boolean
         * columns are stored as INTEGER 0 or 1.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property pushToken = new Property(1, String.class, "pushToken", false, "PUSH_TOKEN");
        public static final Property pushEnabled = new Property(2, Boolean.class, "pushEnabled", false, "PUSH_ENABLED");
        public static final Property pushTransmitted = new Property(3, Boolean.class, "pushTransmitted", false, "PUSH_TRANSMITTED");
        public static final Property airviewToken = new Property(4, String.class, "airviewToken", false, "AIRVIEW_TOKEN");
        public static final Property locationEnabled = new Property(5, Boolean.class, "locationEnabled", false, "LOCATION_ENABLED");
        public static final Property useMetric = new Property(6, Boolean.class, "useMetric", false, "USE_METRIC");
        public static final Property patientPortalToken = new Property(7, String.class, "patientPortalToken", false, "PATIENT_PORTAL_TOKEN");
        public static final Property installDateTime = new Property(8, Date.class, "installDateTime", false, "INSTALL_DATE_TIME");
    }

    ;

    public RMON_UserSettingsDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column besides _id is NOT NULL, so every field of the entity may be left null.
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__USER_SETTINGS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PUSH_TOKEN\" TEXT," + // 1: pushToken
                "\"PUSH_ENABLED\" INTEGER," + // 2: pushEnabled
                "\"PUSH_TRANSMITTED\" INTEGER," + // 3: pushTransmitted
                "\"AIRVIEW_TOKEN\" TEXT," + // 4: airviewToken
                "\"LOCATION_ENABLED\" INTEGER," + // 5: locationEnabled
                "\"USE_METRIC\" INTEGER," + // 6: useMetric
                "\"PATIENT_PORTAL_TOKEN\" TEXT," + // 7: patientPortalToken
                "\"INSTALL_DATE_TIME\" INTEGER);"); // 8: installDateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        // IF EXISTS keeps the drop from failing when the table is missing.
        String sql = "DROP TABLE IF EXISTS \"RMON__USER_SETTINGS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(ProfileSettings entity) {
        if (entity != null) {
            // Returns null both for a null entity and for one that has not been saved.
            return entity.settingsId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ProfileSettings entity, long rowId) {
        // Stores the row id SQLite assigned on insert as the entity's key.
        entity.settingsId = rowId;
        return rowId;
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ProfileSettings entity) {
        // Clears earlier bindings so that a null field, which is skipped below, is written as NULL
        // instead of a value left from a previous entity.
        stmt.clearBindings();

        Long settingsId = entity.settingsId;
        if (settingsId != null) {
            // With no key, slot 1 stays NULL and SQLite assigns the id.
            stmt.bindLong(1, settingsId);
        }

        // Slots follow column order: model goes to PUSH_TOKEN, humidifierOn to PUSH_ENABLED, and
        // so on down to installDate in INSTALL_DATE_TIME.
        String pushToken = entity.model;
        if (pushToken != null) {
            stmt.bindString(2, pushToken);
        }

        Boolean pushEnabled = entity.humidifierOn;
        if (pushEnabled != null) {
            // true becomes 1 and false becomes 0. A null Boolean leaves the column NULL, which
            // readEntity returns as null, not false.
            stmt.bindLong(3, pushEnabled ? 1L : 0L);
        }

        Boolean pushTransmitted = entity.rampOn;
        if (pushTransmitted != null) {
            stmt.bindLong(4, pushTransmitted ? 1L : 0L);
        }

        String airviewToken = entity.serialNumber;
        if (airviewToken != null) {
            stmt.bindString(5, airviewToken);
        }

        Boolean locationEnabled = entity.autoStart;
        if (locationEnabled != null) {
            stmt.bindLong(6, locationEnabled ? 1L : 0L);
        }

        Boolean useMetric = entity.sleepMode;
        if (useMetric != null) {
            stmt.bindLong(7, useMetric ? 1L : 0L);
        }

        String patientPortalToken = entity.language;
        if (patientPortalToken != null) {
            stmt.bindString(8, patientPortalToken);
        }

        Date installDateTime = entity.installDate;
        if (installDateTime != null) {
            // Saved as epoch milliseconds from getTime.
            stmt.bindLong(9, installDateTime.getTime());
        }
    }

    @Override
    public final ProfileSettings readEntity(Cursor cursor, int offset) {
        // Every column is nullable, so each one is checked with isNull before it is read. Without
        // that check a NULL flag would read as 0 and come back as false, and a NULL date would
        // become new Date(0).
        ProfileSettings entity = new ProfileSettings(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // settingsId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // model
                cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // humidifierOn
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // rampOn
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // serialNumber
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0,// autoStart
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // sleepMode
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // language
                cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8))); // installDate
        return entity;
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, without building the entity.
        if (cursor.isNull(offset + 0)) {
            return null;
        } else {
            return cursor.getLong(offset + 0);
        }
    }

    @Override
    public final void readEntity(Cursor cursor, ProfileSettings entity, int offset) {
        // Overwrites all nine fields of an existing instance; keep the order the same as in the
        // constructor version and in bindValues.
        entity.settingsId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.model = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.humidifierOn = cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0;
        entity.rampOn = cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0;
        entity.serialNumber = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.autoStart = cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0;
        entity.sleepMode = cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0;
        entity.language = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.installDate = cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProfileSettings entity) {
        // Delegates to the DatabaseStatement version so that binding lives in one place.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(ProfileSettings entity) {
        // A null settingsId means the entity has not been inserted yet.
        return entity.settingsId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base DAO update the entity in place, for example to set its key after insert.
        return true;
    }
}
