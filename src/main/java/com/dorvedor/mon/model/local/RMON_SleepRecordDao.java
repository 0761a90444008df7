/*
 * Maps SleepRecord objects to the RMON__SLEEP_RECORD table. bindValues fills fourteen statement
 * slots from the entity, and both readEntity overloads read the same fourteen columns back at
 * offset + 0 to + 13, so the order in Properties, the CREATE TABLE text, the bind indexes and the
 * cursor reads must stay aligned. The primary key is a primitive long held in recordKey and is
 * always bound, so the entity's own value is written rather than one chosen by SQLite. Dates
 * travel as epoch milliseconds, the score columns are nullable and the float columns are stored as
 * REAL.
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

public class RMON_SleepRecordDao extends AbstractDao<SleepRecord, Long> {
    public static final String TABLENAME = "RMON__SLEEP_RECORD";

    /**
     * Handed to each loaded SleepRecord by attachEntity.
     */
    private MonDaoSession daoSession;

    /**
     * Column metadata in table order; id uses the primitive long type, which is why the key is
     * treated as never null.
     */
    public static class Properties {
        public static final Property id = new Property(0, long.class, "id", true, "_id");
        public static final Property startDate = new Property(1, Date.class, "startDate", false, "START_DATE");
        public static final Property endDate = new Property(2, Date.class, "endDate", false, "END_DATE");
        public static final Property startDateTimeZone = new Property(3, int.class, "startDateTimeZone", false, "START_DATE_TIME_ZONE");
        public static final Property endDateTimeZone = new Property(4, int.class, "endDateTimeZone", false, "END_DATE_TIME_ZONE");
        public static final Property sleepScore = new Property(5, Integer.class, "sleepScore", false, "SLEEP_SCORE");
        public static final Property usageScore = new Property(6, Integer.class, "usageScore", false, "USAGE_SCORE");
        public static final Property eventsScore = new Property(7, Integer.class, "eventsScore", false, "EVENTS_SCORE");
        public static final Property maskScore = new Property(8, Integer.class, "maskScore", false, "MASK_SCORE");
        public static final Property leakScore = new Property(9, Integer.class, "leakScore", false, "LEAK_SCORE");
        public static final Property ahi = new Property(10, Float.class, "ahi", false, "AHI");
        public static final Property leakPercentile = new Property(11, Float.class, "leakPercentile", false, "LEAK_PERCENTILE");
        public static final Property pressurePercentile = new Property(12, Float.class, "pressurePercentile", false, "PRESSURE_PERCENTILE");
        public static final Property totalUsage = new Property(13, int.class, "totalUsage", false, "TOTAL_USAGE");
    }


    public RMON_SleepRecordDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__SLEEP_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," +
                "\"START_DATE\" INTEGER NOT NULL ," +
                "\"END_DATE\" INTEGER NOT NULL ," +
                "\"START_DATE_TIME_ZONE\" INTEGER NOT NULL ," +
                "\"END_DATE_TIME_ZONE\" INTEGER NOT NULL ," +
                "\"SLEEP_SCORE\" INTEGER," +
                "\"USAGE_SCORE\" INTEGER," +
                "\"EVENTS_SCORE\" INTEGER," +
                "\"MASK_SCORE\" INTEGER," +
                "\"LEAK_SCORE\" INTEGER," +
                "\"AHI\" REAL," +
                "\"LEAK_PERCENTILE\" REAL," +
                "\"PRESSURE_PERCENTILE\" REAL," +
                "\"TOTAL_USAGE\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__SLEEP_RECORD\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void bindValues(DatabaseStatement stmt, SleepRecord obj) {
        SleepRecord entity = obj;

        // Clears earlier bindings so that any null score or float below is written as NULL, not as
        // a value left from the previous row.
        stmt.clearBindings();

        long id = entity.recordKey;
        // Always bound: the key has no null case, so an insert uses exactly this value as _id.
        stmt.bindLong(1, id);

        Date startDate = entity.startTime;
        // startTime and endTime must be non-null because getTime() is called on them; both are
        // stored as milliseconds since the epoch.
        stmt.bindLong(2, startDate.getTime());

        Date endDate = entity.endTime;
        stmt.bindLong(3, endDate.getTime());

        // startOffset and endOffset fill START_DATE_TIME_ZONE and END_DATE_TIME_ZONE unchanged.
        stmt.bindLong(4, entity.startOffset);

        stmt.bindLong(5, entity.endOffset);

        Integer sleepScore = entity.sleepScore;
        if (sleepScore != null) {
            stmt.bindLong(6, sleepScore);
        }

        // From here, fields pair with columns by position: awakeCount fills USAGE_SCORE,
        // lightCount EVENTS_SCORE, deepCount MASK_SCORE and remCount LEAK_SCORE.
        Integer usageScore = entity.awakeCount;
        if (usageScore != null) {
            stmt.bindLong(7, usageScore);
        }

        Integer eventsScore = entity.lightCount;
        if (eventsScore != null) {
            stmt.bindLong(8, eventsScore);
        }

        Integer maskScore = entity.deepCount;
        if (maskScore != null) {
            stmt.bindLong(9, maskScore);
        }

        Integer leakScore = entity.remCount;
        if (leakScore != null) {
            stmt.bindLong(10, leakScore);
        }

        Float ahi = entity.leakRate;
        if (ahi != null) {
            // Float values widen to double for binding; example: a leakRate of 2.5f is stored in
            // the AHI column as the REAL 2.5.
            stmt.bindDouble(11, ahi);
        }

        // pressureMin fills LEAK_PERCENTILE and pressureMax fills PRESSURE_PERCENTILE, each left
        // NULL when absent.
        Float leakPercentile = entity.pressureMin;
        if (leakPercentile != null) {
            stmt.bindDouble(12, leakPercentile);
        }

        Float pressurePercentile = entity.pressureMax;
        if (pressurePercentile != null) {
            stmt.bindDouble(13, pressurePercentile);
        }

        int totalUsage = entity.minutes;
        // minutes goes to TOTAL_USAGE, the last NOT NULL column, without a null check.
        stmt.bindLong(14, totalUsage);
    }

    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void attachEntity(SleepRecord entity) {
        SleepRecord value = entity;
        super.attachEntity(value);
        value.daoSession = daoSession;
        value.sleepRecordDao = daoSession != null ? daoSession.sleepRecordDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // No NULL check here, because the key column is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final SleepRecord readEntity(Cursor cursor, int offset) {
        // Built with the no-argument constructor and filled field by field in column order;
        // nullable columns are checked with isNull so they stay null instead of becoming 0.
        SleepRecord entity = new SleepRecord();
        entity.recordKey = cursor.getLong(offset + 0);
        entity.startTime = new Date(cursor.getLong(offset + 1));
        entity.endTime = new Date(cursor.getLong(offset + 2));
        entity.startOffset = cursor.getInt(offset + 3);
        entity.endOffset = cursor.getInt(offset + 4);
        entity.sleepScore = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
        entity.awakeCount = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.lightCount = cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7);
        entity.deepCount = cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8);
        entity.remCount = cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9);
        // getFloat narrows the stored REAL back to float.
        entity.leakRate = cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10);
        entity.pressureMin = cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11);
        entity.pressureMax = cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12);
        entity.minutes = cursor.getInt(offset + 13);
        return entity;
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Long getKey(SleepRecord entity) {
        SleepRecord unsyncedEntity = entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.recordKey;
        } else {
            return null;
        }
    }

    // Stores the row id assigned on insert as the entity's key.
    @Override
    public final Long updateKeyAfterInsert(SleepRecord obj, long rowId) {
        SleepRecord unsyncedEntity = obj;
        // Because _id is an INTEGER PRIMARY KEY, the row id SQLite reports equals the _id value
        // that was bound.
        unsyncedEntity.recordKey = rowId;
        return rowId;
    }

    /**
     * Refreshes an existing SleepRecord in place, with the same column mapping as the
     * constructor-based read.
     */
    @Override
    public final void readEntity(Cursor cursor, SleepRecord entity, int offset) {
        entity.recordKey = cursor.getLong(offset + 0);
        entity.startTime = new Date(cursor.getLong(offset + 1));
        entity.endTime = new Date(cursor.getLong(offset + 2));
        entity.startOffset = cursor.getInt(offset + 3);
        entity.endOffset = cursor.getInt(offset + 4);
        entity.sleepScore = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
        entity.awakeCount = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.lightCount = cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7);
        entity.deepCount = cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8);
        entity.remCount = cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9);
        entity.leakRate = cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10);
        entity.pressureMin = cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11);
        entity.pressureMax = cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12);
        entity.minutes = cursor.getInt(offset + 13);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SleepRecord entity) {
        // Wraps the Android statement so both bind paths share one routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(SleepRecord entity) {
        // With a primitive key there is no "no key" state to report, so the check throws instead
        // of answering; callers must not rely on hasKey for this type.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the DAO update stored SleepRecord rows.
        return true;
    }
}
