/*
 * Maps UserProfile objects to the RMON__USER_PROFILE table. Properties gives each column's ordinal
 * and name, createTable builds the matching columns, bindValues writes an entity into an insert or
 * update statement, and the two readEntity methods build a new entity or refresh an existing one
 * from a cursor row. All of them rely on one column order: ordinal n in Properties is bind index n
 * + 1 and cursor column offset + n. The key lives in entity.profileKey, which stays null until
 * insert and then holds the new row id. attachEntity links each managed entity back to the
 * session.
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

public class RMON_UserProfileDao extends AbstractDao<UserProfile, Long> {

    /**
     * greenDAO reads this name by reflection when it registers the DAO, and it must equal the name
     * used in the SQL below.
     */
    public static final String TABLENAME = "RMON__USER_PROFILE";

    /**
     * Properties of entity UserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names
     * 
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that the cursor reads and bind indexes below
         * depend on; only id is marked as the primary key, and it maps to the _id column.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property firstName = new Property(1, String.class, "firstName", false, "FIRST_NAME");
        public static final Property lastName = new Property(2, String.class, "lastName", false, "LAST_NAME");
        public static final Property dateOfBirth = new Property(3, Date.class, "dateOfBirth", false, "DATE_OF_BIRTH");
        public static final Property locale = new Property(4, String.class, "locale", false, "LOCALE");
        public static final Property location = new Property(5, String.class, "location", false, "LOCATION");
        public static final Property timezoneOffset = new Property(6, Integer.class, "timezoneOffset", false, "TIMEZONE_OFFSET");
        /**
         * startTime and gender are declared as primitive int, matching their NOT NULL columns.
         */
        public static final Property startTime = new Property(7, int.class, "startTime", false, "START_TIME");
        public static final Property gender = new Property(8, int.class, "gender", false, "GENDER");
        public static final Property termsOfUseId = new Property(9, Integer.class, "termsOfUseId", false, "TERMS_OF_USE_ID");
        public static final Property marketingOptIn = new Property(10, Boolean.class, "marketingOptIn", false, "MARKETING_OPT_IN");
        public static final Property sleepTestType = new Property(11, Integer.class, "sleepTestType", false, "SLEEP_TEST_TYPE");
        public static final Property comorbidityTypes = new Property(12, String.class, "comorbidityTypes", false, "COMORBIDITY_TYPES");
        public static final Property otherComorbidity = new Property(13, Integer.class, "otherComorbidity", false, "OTHER_COMORBIDITY");
        public static final Property startTherapyDate = new Property(14, Date.class, "startTherapyDate", false, "START_THERAPY_DATE");
        public static final Property userEnteredAhi = new Property(15, Integer.class, "userEnteredAhi", false, "USER_ENTERED_AHI");
        public static final Property phoneNumber = new Property(16, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public static final Property settingsId = new Property(17, Long.class, "settingsId", false, "SETTINGS_ID");
    }

    ;

    /**
     * Kept so attachEntity can give the session and its profile DAO to every entity this DAO
     * manages.
     */
    private MonDaoSession daoSession;

    public RMON_UserProfileDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // bindValues binds the NOT NULL columns without a null check. The other columns accept
        // NULL and are read back as null. Dates are stored as INTEGER milliseconds taken from
        // Date.getTime.
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__USER_PROFILE\" (" +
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
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__USER_PROFILE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(UserProfile entity) {
        if (entity != null) {
            // Returns null both for a null entity and for one that has not been inserted yet.
            return entity.profileKey;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(UserProfile entity, long rowId) {
        // Called after an insert with the row id SQLite assigned, so the entity now carries its
        // key; the same id is returned as the new key.
        entity.profileKey = rowId;
        return rowId;
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, UserProfile entity) {
        // The statement may be reused. Without clearing, a slot skipped below for a null field
        // would keep the value bound for an earlier entity; after clearing, skipped slots are
        // written as NULL.
        stmt.clearBindings();

        Long profileKey = entity.profileKey;
        // A null key leaves slot 1 unbound, so SQLite chooses the row id on insert.
        if (profileKey != null) {
            stmt.bindLong(1, profileKey);
        }
        // firstName, lastName and birthDate feed NOT NULL columns and are bound without checks; a
        // null birthDate throws NullPointerException at getTime.
        stmt.bindString(2, entity.firstName);
        stmt.bindString(3, entity.lastName);
        stmt.bindLong(4, entity.birthDate.getTime());

        // Slots follow column position, not field name: phone goes to slot 5, the LOCALE column.
        // Each nullable field below is bound only when it is present.
        String locale = entity.phone;
        if (locale != null) {
            stmt.bindString(5, locale);
        }
        stmt.bindString(6, entity.address);

        Integer timezoneOffset = entity.heightCm;
        if (timezoneOffset != null) {
            stmt.bindLong(7, timezoneOffset);
        }
        // Slots 8 and 9 fill the NOT NULL START_TIME and GENDER columns from weightKg and
        // ageYears.
        stmt.bindLong(8, entity.weightKg);
        stmt.bindLong(9, entity.ageYears);

        Integer termsOfUseId = entity.sizeCode;
        if (termsOfUseId != null) {
            stmt.bindLong(10, termsOfUseId);
        }

        Boolean marketingOptIn = entity.active;
        if (marketingOptIn != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(11, marketingOptIn ? 1L : 0L);
        }

        Integer sleepTestType = entity.level;
        if (sleepTestType != null) {
            stmt.bindLong(12, sleepTestType);
        }

        String comorbidityTypes = entity.notes;
        if (comorbidityTypes != null) {
            stmt.bindString(13, comorbidityTypes);
        }

        Integer otherComorbidity = entity.maxItems;
        if (otherComorbidity != null) {
            stmt.bindLong(14, otherComorbidity);
        }

        Date startTherapyDate = entity.lastUpdated;
        if (startTherapyDate != null) {
            // Stored as epoch milliseconds, the same form that new Date(long) reads back.
            stmt.bindLong(15, startTherapyDate.getTime());
        }

        Integer userEnteredAhi = entity.zone;
        if (userEnteredAhi != null) {
            stmt.bindLong(16, userEnteredAhi);
        }

        String phoneNumber = entity.country;
        if (phoneNumber != null) {
            stmt.bindString(17, phoneNumber);
        }

        Long settingsId = entity.settingsKey;
        if (settingsId != null) {
            stmt.bindLong(18, settingsId);
        }
    }

    @Override
    public final UserProfile readEntity(Cursor cursor, int offset) {
        // Arguments must follow the column order. Nullable columns are checked with isNull first
        // because getInt or getLong would turn NULL into 0; for example, a NULL MARKETING_OPT_IN
        // stays null instead of becoming false.
        UserProfile entity = new UserProfile(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.getString(offset + 2),
                new Date(cursor.getLong(offset + 3)),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getInt(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0,
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13),
                cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)),
                cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15),
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
                cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        return entity;
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so a row's key can be taken without building the entity.
        if (cursor.isNull(offset + 0)) {
            return null;
        } else {
            return cursor.getLong(offset + 0);
        }
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(UserProfile entity) {
        // The base attach runs first. Then the entity gets the session and the profile DAO, and
        // the DAO reference is null when the session is null.
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        entity.profileDao = daoSession != null ? daoSession.userProfileDao : null;
    }

    @Override
    public final void readEntity(Cursor cursor, UserProfile entity, int offset) {
        // Refreshes an existing instance in place from the same column layout; keep it in step
        // with the constructor-based readEntity and with bindValues.
        entity.profileKey = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.firstName = cursor.getString(offset + 1);
        entity.lastName = cursor.getString(offset + 2);
        entity.birthDate = new Date(cursor.getLong(offset + 3));
        entity.phone = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.address = cursor.getString(offset + 5);
        entity.heightCm = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.weightKg = cursor.getInt(offset + 7);
        entity.ageYears = cursor.getInt(offset + 8);
        entity.sizeCode = cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9);
        entity.active = cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0;
        entity.level = cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11);
        entity.notes = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.maxItems = cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13);
        entity.lastUpdated = cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14));
        entity.zone = cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15);
        entity.country = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.settingsKey = cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserProfile entity) {
        // Wraps the platform statement so that all binding goes through the single
        // DatabaseStatement version.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(UserProfile entity) {
        // A null profileKey means the entity has not been stored yet.
        return entity.profileKey != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base DAO that the entity can be changed in place, for example to receive its
        // generated key after insert.
        return true;
    }
}
