package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.Date;

/**
 * Maps ProfileSettings to table RMON__USER_SETTINGS, with the Long key kept in settingsId.
 */
public class RMON_UserSettingsDao extends a.a.a.a_2<ProfileSettings, Long> {

    public static final String TABLENAME = "RMON__USER_SETTINGS";

    /**
     * Properties of entity ProfileSettings.<br/>
     * Can be used for QueryBuilder and for referencing column names
     * 
     */
    public static class Properties {
        /**
         * Column indexes here must match the createTable order. Bind positions in the writer are
         * each one higher.
         */
        public static final a.a.a.f id = new a.a.a.f(0, Long.class, "id", true, "_id");
        public static final a.a.a.f pushToken = new a.a.a.f(1, String.class, "pushToken", false, "PUSH_TOKEN");
        public static final a.a.a.f pushEnabled = new a.a.a.f(2, Boolean.class, "pushEnabled", false, "PUSH_ENABLED");
        public static final a.a.a.f pushTransmitted = new a.a.a.f(3, Boolean.class, "pushTransmitted", false, "PUSH_TRANSMITTED");
        public static final a.a.a.f airviewToken = new a.a.a.f(4, String.class, "airviewToken", false, "AIRVIEW_TOKEN");
        public static final a.a.a.f locationEnabled = new a.a.a.f(5, Boolean.class, "locationEnabled", false, "LOCATION_ENABLED");
        public static final a.a.a.f useMetric = new a.a.a.f(6, Boolean.class, "useMetric", false, "USE_METRIC");
        public static final a.a.a.f patientPortalToken = new a.a.a.f(7, String.class, "patientPortalToken", false, "PATIENT_PORTAL_TOKEN");
        public static final a.a.a.f installDateTime = new a.a.a.f(8, Date.class, "installDateTime", false, "INSTALL_DATE_TIME");
    }

    ;

    /**
     * The session is not kept here, and entities are not attached to it after loading.
     */
    public RMON_UserSettingsDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is nullable, so both writer and reader guard each value against
        // null.
        db.a("CREATE TABLE " + constraint + "\"RMON__USER_SETTINGS\" (" +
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
    public static void dropTable(a.a.a.a.b db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__USER_SETTINGS\"";
        db.a(sql);
    }

    /** @inheritdoc */
    @Override
    public final Long a(ProfileSettings entity) {
        if (entity != null) {
            return entity.settingsId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final Long a(ProfileSettings entity, long rowId) {
        entity.settingsId = rowId;
        return rowId;
    }

    @Override
    public final void a(a.a.a.a.c stmt, ProfileSettings entity) {
        stmt.c();

        Long settingsId = entity.settingsId;
        if (settingsId != null) {
            // A null settingsId leaves the key unbound, so SQLite assigns a new id.
            stmt.a(1, settingsId);
        }

        // Field names differ from column names: model goes to PUSH_TOKEN, humidifierOn to
        // PUSH_ENABLED, and so on. Only the bind position decides the column.
        String pushToken = entity.model;
        if (pushToken != null) {
            stmt.a(2, pushToken);
        }

        Boolean pushEnabled = entity.humidifierOn;
        if (pushEnabled != null) {
            // Booleans are stored as 1 or 0 and read back as nonzero meaning true.
            stmt.a(3, pushEnabled ? 1L : 0L);
        }

        Boolean pushTransmitted = entity.rampOn;
        if (pushTransmitted != null) {
            stmt.a(4, pushTransmitted ? 1L : 0L);
        }

        String airviewToken = entity.serialNumber;
        if (airviewToken != null) {
            stmt.a(5, airviewToken);
        }

        Boolean locationEnabled = entity.autoStart;
        if (locationEnabled != null) {
            stmt.a(6, locationEnabled ? 1L : 0L);
        }

        Boolean useMetric = entity.sleepMode;
        if (useMetric != null) {
            stmt.a(7, useMetric ? 1L : 0L);
        }

        String patientPortalToken = entity.language;
        if (patientPortalToken != null) {
            stmt.a(8, patientPortalToken);
        }

        Date installDateTime = entity.installDate;
        if (installDateTime != null) {
            // Stored as epoch milliseconds and rebuilt with new Date on read.
            stmt.a(9, installDateTime.getTime());
        }
    }

    @Override
    public final ProfileSettings b(Cursor cursor) {
        // Argument order must follow column order 0 to 8. SQL NULL in any column becomes Java
        // null.
        ProfileSettings entity = new ProfileSettings(
                cursor.isNull(0) ? null : cursor.getLong(0), // settingsId
                cursor.isNull(1) ? null : cursor.getString(1), // model
                cursor.isNull(2) ? null : cursor.getShort(2) != 0, // humidifierOn
                cursor.isNull(3) ? null : cursor.getShort(3) != 0, // rampOn
                cursor.isNull(4) ? null : cursor.getString(4), // serialNumber
                cursor.isNull(5) ? null : cursor.getShort(5) != 0,// autoStart
                cursor.isNull(6) ? null : cursor.getShort(6) != 0, // sleepMode
                cursor.isNull(7) ? null : cursor.getString(7), // language
                cursor.isNull(8) ? null : new Date(cursor.getLong(8))); // installDate
        return entity;
    }

    @Override
    public final Long a(Cursor cursor) {
        if (cursor.isNull(0)) {
            return null;
        } else {
            return cursor.getLong(0);
        }
    }
}
