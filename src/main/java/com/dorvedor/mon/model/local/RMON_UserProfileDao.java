package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.Date;

/**
 * Maps UserProfile to table RMON__USER_PROFILE, with the Long key kept in profileKey and stored in
 * _id.
 */
public class RMON_UserProfileDao extends a.a.a.a_2<UserProfile, Long> {

    public static final String TABLENAME = "RMON__USER_PROFILE";

    /**
     * Properties of entity UserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names
     * 
     */
    public static class Properties {
        /**
         * The first number of each entry is the column index that the cursor reads. It must match
         * the column order in createTable, and the bind positions in the writer are one higher.
         */
        public static final a.a.a.f id = new a.a.a.f(0, Long.class, "id", true, "_id");
        public static final a.a.a.f firstName = new a.a.a.f(1, String.class, "firstName", false, "FIRST_NAME");
        public static final a.a.a.f lastName = new a.a.a.f(2, String.class, "lastName", false, "LAST_NAME");
        public static final a.a.a.f dateOfBirth = new a.a.a.f(3, Date.class, "dateOfBirth", false, "DATE_OF_BIRTH");
        public static final a.a.a.f locale = new a.a.a.f(4, String.class, "locale", false, "LOCALE");
        public static final a.a.a.f location = new a.a.a.f(5, String.class, "location", false, "LOCATION");
        public static final a.a.a.f timezoneOffset = new a.a.a.f(6, Integer.class, "timezoneOffset", false, "TIMEZONE_OFFSET");
        public static final a.a.a.f startTime = new a.a.a.f(7, int.class, "startTime", false, "START_TIME");
        public static final a.a.a.f gender = new a.a.a.f(8, int.class, "gender", false, "GENDER");
        public static final a.a.a.f termsOfUseId = new a.a.a.f(9, Integer.class, "termsOfUseId", false, "TERMS_OF_USE_ID");
        public static final a.a.a.f marketingOptIn = new a.a.a.f(10, Boolean.class, "marketingOptIn", false, "MARKETING_OPT_IN");
        public static final a.a.a.f sleepTestType = new a.a.a.f(11, Integer.class, "sleepTestType", false, "SLEEP_TEST_TYPE");
        public static final a.a.a.f comorbidityTypes = new a.a.a.f(12, String.class, "comorbidityTypes", false, "COMORBIDITY_TYPES");
        public static final a.a.a.f otherComorbidity = new a.a.a.f(13, Integer.class, "otherComorbidity", false, "OTHER_COMORBIDITY");
        public static final a.a.a.f startTherapyDate = new a.a.a.f(14, Date.class, "startTherapyDate", false, "START_THERAPY_DATE");
        public static final a.a.a.f userEnteredAhi = new a.a.a.f(15, Integer.class, "userEnteredAhi", false, "USER_ENTERED_AHI");
        public static final a.a.a.f phoneNumber = new a.a.a.f(16, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public static final a.a.a.f settingsId = new a.a.a.f(17, Long.class, "settingsId", false, "SETTINGS_ID");
    }

    ;

    private MonDaoSession daoSession;

    public RMON_UserProfileDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The columns declared NOT NULL here are the same ones the cursor reader fetches without
        // an isNull check.
        db.a("CREATE TABLE " + constraint + "\"RMON__USER_PROFILE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FIRST_NAME\" TEXT NOT NULL ," + // 1: firstName
                "\"LAST_NAME\" TEXT NOT NULL ," + // 2: lastName
                "\"DATE_OF_BIRTH\" INTEGER NOT NULL ," + // 3: dateOfBirth
                "\"LOCALE\" TEXT," + // 4: locale
                "\"LOCATION\" TEXT NOT NULL ," + // 5: location
                "\"TIMEZONE_OFFSET\" INTEGER," + // 6: timezoneOffset
                "\"START_TIME\" INTEGER NOT NULL ," + // 7: startTime
                "\"GENDER\" INTEGER NOT NULL ," + // 8: gender
                "\"TERMS_OF_USE_ID\" INTEGER," + // 9: termsOfUseId
                "\"MARKETING_OPT_IN\" INTEGER," + // 10: marketingOptIn
                "\"SLEEP_TEST_TYPE\" INTEGER," + // 11: sleepTestType
                "\"COMORBIDITY_TYPES\" TEXT," + // 12: comorbidityTypes
                "\"OTHER_COMORBIDITY\" INTEGER," + // 13: otherComorbidity
                "\"START_THERAPY_DATE\" INTEGER," + // 14: startTherapyDate
                "\"USER_ENTERED_AHI\" INTEGER," + // 15: userEnteredAhi
                "\"PHONE_NUMBER\" TEXT," + // 16: phoneNumber
                "\"SETTINGS_ID\" INTEGER);"); // 17: settingsId
    }

    /** Drops the underlying database table. */
    public static void dropTable(a.a.a.a.b db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__USER_PROFILE\"";
        db.a(sql);
    }

    /** @inheritdoc */
    @Override
    public final Long a(UserProfile entity) {
        if (entity != null) {
            return entity.profileKey;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final Long a(UserProfile entity, long rowId) {
        entity.profileKey = rowId;
        return rowId;
    }

    @Override
    public final void a(a.a.a.a.c stmt, UserProfile entity) {
        stmt.c();

        Long profileKey = entity.profileKey;
        if (profileKey != null) {
            // A null key stays unbound. SQLite treats an unbound parameter as NULL, and NULL in an
            // INTEGER PRIMARY KEY column gets a fresh id.
            stmt.a(1, profileKey);
        }
        // First name, last name and address are bound with no null check because their columns are
        // NOT NULL.
        stmt.a(2, entity.firstName);
        stmt.a(3, entity.lastName);
        // Stored as epoch milliseconds. A null birthDate throws NullPointerException here.
        stmt.a(4, entity.birthDate.getTime());

        // Field names do not follow column names: phone goes to LOCALE, heightCm to
        // TIMEZONE_OFFSET, and so on. Only the bind position decides the column.
        String locale = entity.phone;
        if (locale != null) {
            stmt.a(5, locale);
        }
        stmt.a(6, entity.address);

        Integer timezoneOffset = entity.heightCm;
        if (timezoneOffset != null) {
            stmt.a(7, timezoneOffset);
        }
        // weightKg and ageYears go to START_TIME and GENDER, both NOT NULL, so they are bound
        // unconditionally.
        stmt.a(8, entity.weightKg);
        stmt.a(9, entity.ageYears);

        Integer termsOfUseId = entity.sizeCode;
        if (termsOfUseId != null) {
            stmt.a(10, termsOfUseId);
        }

        Boolean marketingOptIn = entity.active;
        if (marketingOptIn != null) {
            // Stored as 1 or 0. The reader turns any nonzero value back into true.
            stmt.a(11, marketingOptIn ? 1L : 0L);
        }

        Integer sleepTestType = entity.level;
        if (sleepTestType != null) {
            stmt.a(12, sleepTestType);
        }

        String comorbidityTypes = entity.notes;
        if (comorbidityTypes != null) {
            stmt.a(13, comorbidityTypes);
        }

        Integer otherComorbidity = entity.maxItems;
        if (otherComorbidity != null) {
            stmt.a(14, otherComorbidity);
        }

        Date startTherapyDate = entity.lastUpdated;
        if (startTherapyDate != null) {
            // Epoch milliseconds, the same encoding as DATE_OF_BIRTH.
            stmt.a(15, startTherapyDate.getTime());
        }

        Integer userEnteredAhi = entity.zone;
        if (userEnteredAhi != null) {
            stmt.a(16, userEnteredAhi);
        }

        String phoneNumber = entity.country;
        if (phoneNumber != null) {
            stmt.a(17, phoneNumber);
        }

        Long settingsId = entity.settingsKey;
        if (settingsId != null) {
            stmt.a(18, settingsId);
        }
    }

    @Override
    public final UserProfile b(Cursor cursor) {
        // Arguments follow column order 0 to 17. Nullable columns turn SQL NULL into Java null.
        // For example, a stored 1000 in column 3 becomes a Date one second after the epoch.
        UserProfile entity = new UserProfile(
                cursor.isNull(0) ? null : cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                new Date(cursor.getLong(3)),
                cursor.isNull(4) ? null : cursor.getString(4),
                cursor.getString(5),
                cursor.isNull(6) ? null : cursor.getInt(6),
                cursor.getInt(7),
                cursor.getInt(8),
                cursor.isNull(9) ? null : cursor.getInt(9),
                cursor.isNull(10) ? null : cursor.getShort(10) != 0,
                cursor.isNull(11) ? null : cursor.getInt(11),
                cursor.isNull(12) ? null : cursor.getString(12),
                cursor.isNull(13) ? null : cursor.getInt(13),
                cursor.isNull(14) ? null : new Date(cursor.getLong(14)),
                cursor.isNull(15) ? null : cursor.getInt(15),
                cursor.isNull(16) ? null : cursor.getString(16),
                cursor.isNull(17) ? null : cursor.getLong(17));
        return entity;
    }

    @Override
    public final Long a(Cursor cursor) {
        // Reads only the key column, index 0, and returns null when it holds SQL NULL.
        if (cursor.isNull(0)) {
            return null;
        } else {
            return cursor.getLong(0);
        }
    }

    /** @inheritdoc */
    @Override
    public final void b(UserProfile entity) {
        // After the base handling, attaches the session and the session's profile DAO to the
        // entity. With no session, profileDao is set to null.
        super.b(entity);
        entity.daoSession = daoSession;
        entity.profileDao = daoSession != null ? daoSession.userProfileDao : null;
    }

}
