/*
 * Maps TherapySession objects to RMON__THERAPY_SESSION, whose primary key is SESSION_ID rather
 * than _id. bindValues writes fifteen slots from the entity, and both readEntity overloads read
 * the same fifteen columns at offset + 0 to + 14, so Properties, CREATE TABLE, the bind indexes
 * and the cursor reads must keep one order. Dates are stored as epoch milliseconds and the two
 * booleans as integers. findBySleepRecordId caches one query that returns the sessions linked to a
 * given SLEEP_RECORD_ID.
 */
package com.dorvedor.mon.model.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class RMON_TherapySessionDao extends AbstractDao<TherapySession, Long> {
    public static final String TABLENAME = "RMON__THERAPY_SESSION";

    /**
     * Cached template for findBySleepRecordId; it stays null until the first call.
     */
    private Query<TherapySession> sleepRecordQuery;
    private MonDaoSession daoSession;

    /**
     * Ordinals give each column's position; sessionId is the key and uses primitive long, so it is
     * never null.
     */
    public static class Properties {
        public static final Property sessionId = new Property(0, long.class, "sessionId", true, "SESSION_ID");
        public static final Property sleepRecordId = new Property(1, Long.class, "sleepRecordId", false, "SLEEP_RECORD_ID");
        public static final Property startDate = new Property(2, Date.class, "startDate", false, "START_DATE");
        public static final Property stopDate = new Property(3, Date.class, "stopDate", false, "STOP_DATE");
        public static final Property startDateTimeZone = new Property(4, int.class, "startDateTimeZone", false, "START_DATE_TIME_ZONE");
        public static final Property stopDateTimeZone = new Property(5, Integer.class, "stopDateTimeZone", false, "STOP_DATE_TIME_ZONE");
        public static final Property remSleep = new Property(6, int.class, "remSleep", false, "REM_SLEEP");
        public static final Property deepSleep = new Property(7, int.class, "deepSleep", false, "DEEP_SLEEP");
        public static final Property lightSleep = new Property(8, int.class, "lightSleep", false, "LIGHT_SLEEP");
        public static final Property sleepOnset = new Property(9, int.class, "sleepOnset", false, "SLEEP_ONSET");
        public static final Property totalSleepTime = new Property(10, int.class, "totalSleepTime", false, "TOTAL_SLEEP_TIME");
        public static final Property totalWakeTime = new Property(11, int.class, "totalWakeTime", false, "TOTAL_WAKE_TIME");
        public static final Property maskType = new Property(12, int.class, "maskType", false, "MASK_TYPE");
        /**
         * isComplete and isUploaded are booleans kept in INTEGER columns.
         */
        public static final Property isComplete = new Property(13, boolean.class, "isComplete", false, "IS_COMPLETE");

        public static final Property isUploaded = new Property(14, boolean.class, "isUploaded", false, "IS_UPLOADED");
    }

    public RMON_TherapySessionDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__THERAPY_SESSION\" (" +
                "\"SESSION_ID\" INTEGER PRIMARY KEY NOT NULL ," +
                "\"SLEEP_RECORD_ID\" INTEGER," +
                "\"START_DATE\" INTEGER NOT NULL ," +
                "\"STOP_DATE\" INTEGER," +
                "\"START_DATE_TIME_ZONE\" INTEGER NOT NULL ," +
                "\"STOP_DATE_TIME_ZONE\" INTEGER," +
                "\"REM_SLEEP\" INTEGER NOT NULL ," +
                "\"DEEP_SLEEP\" INTEGER NOT NULL ," +
                "\"LIGHT_SLEEP\" INTEGER NOT NULL ," +
                "\"SLEEP_ONSET\" INTEGER NOT NULL ," +
                "\"TOTAL_SLEEP_TIME\" INTEGER NOT NULL ," +
                "\"TOTAL_WAKE_TIME\" INTEGER NOT NULL ," +
                "\"MASK_TYPE\" INTEGER NOT NULL ," +
                "\"IS_COMPLETE\" INTEGER NOT NULL ," +
                "\"IS_UPLOADED\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__THERAPY_SESSION\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void bindValues(DatabaseStatement stmt, TherapySession obj) {
        TherapySession entity = obj;

        stmt.clearBindings();

        long sessionId = entity.sessionId;
        // Always bound, since the key has no null case.
        stmt.bindLong(1, sessionId);

        // sessionKey fills SLEEP_RECORD_ID, the column findBySleepRecordId filters on; the column
        // is left NULL when sessionKey is absent.
        Long sleepRecordId = entity.sessionKey;
        if (sleepRecordId != null) {
            stmt.bindLong(2, sleepRecordId);
        }

        Date startTime = entity.startDate;
        // startDate must be non-null because getTime() is called on it, while endDate may be null,
        // which leaves STOP_DATE NULL.
        stmt.bindLong(3, startTime.getTime());

        Date endTime = entity.endDate;
        if (endTime != null) {
            stmt.bindLong(4, endTime.getTime());
        }

        // utcOffset fills START_DATE_TIME_ZONE, and the nullable modifiedTime fills
        // STOP_DATE_TIME_ZONE.
        int startOffset = entity.utcOffset;
        stmt.bindLong(5, startOffset);

        Integer endOffset = entity.modifiedTime;
        if (endOffset != null) {
            stmt.bindLong(6, endOffset);
        }

        // Fields pair with columns by position: minPressure fills REM_SLEEP, maxPressure
        // DEEP_SLEEP, avgPressure LIGHT_SLEEP, leakCount SLEEP_ONSET, eventCount TOTAL_SLEEP_TIME,
        // apneaCount TOTAL_WAKE_TIME and durationMinutes MASK_TYPE.
        int sleepScore = entity.minPressure;
        stmt.bindLong(7, sleepScore);

        int awakeCount = entity.maxPressure;
        stmt.bindLong(8, awakeCount);

        int lightCount = entity.avgPressure;
        stmt.bindLong(9, lightCount);

        int deepCount = entity.leakCount;
        stmt.bindLong(10, deepCount);

        int remCount = entity.eventCount;
        stmt.bindLong(11, remCount);

        int leakRate = entity.apneaCount;
        stmt.bindLong(12, leakRate);

        int pressureMin = entity.durationMinutes;
        stmt.bindLong(13, pressureMin);

        // Booleans are stored as 1 or 0.
        stmt.bindLong(14, entity.ended ? 1L : 0L);

        // synced fills IS_UPLOADED, just as ended fills IS_COMPLETE.
        stmt.bindLong(15, entity.synced ? 1L : 0L);
    }

    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void attachEntity(TherapySession entity) {
        TherapySession value = entity;
        super.attachEntity(value);
        value.daoSession = daoSession;
        // The entity's sessionDao takes the session's therapySessionDao, or null when there is no
        // session.
        value.sessionDao = daoSession != null ? daoSession.therapySessionDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // No NULL check, because SESSION_ID is NOT NULL.
        return cursor.getLong(offset + 0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final TherapySession readEntity(Cursor cursor, int offset) {
        TherapySession entity = new TherapySession();
        entity.sessionId = cursor.getLong(offset + 0);
        entity.sessionKey = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.startDate = new Date(cursor.getLong(offset + 2));
        // STOP_DATE is the only nullable date, so it is checked before building a Date; START_DATE
        // is read directly.
        entity.endDate = cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3));
        entity.utcOffset = cursor.getInt(offset + 4);
        entity.modifiedTime = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
        entity.minPressure = cursor.getInt(offset + 6);
        entity.maxPressure = cursor.getInt(offset + 7);
        entity.avgPressure = cursor.getInt(offset + 8);
        entity.leakCount = cursor.getInt(offset + 9);
        entity.eventCount = cursor.getInt(offset + 10);
        entity.apneaCount = cursor.getInt(offset + 11);
        entity.durationMinutes = cursor.getInt(offset + 12);
        // Any nonzero stored value reads as true; example: 1 gives true and 0 gives false.
        entity.ended = cursor.getShort(offset + 13) != 0;
        entity.synced = cursor.getShort(offset + 14) != 0;
        return entity;
    }

    // The query is built once and each call runs on a copy for the current thread.
    public final List<TherapySession> findBySleepRecordId(Long sleepRecordId) {
        // The lock lets only one thread build and store the shared query on first use.
        synchronized (this) {
            if (sleepRecordQuery == null) {
                QueryBuilder<TherapySession> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0, and setParameter fills it on each call.
                queryBuilder.where(Properties.sleepRecordId.eq((Object) null), new WhereCondition[0]);
                sleepRecordQuery = queryBuilder.build();
            }
        }
        Query<TherapySession> query = sleepRecordQuery.forCurrentThread();
        // Example: findBySleepRecordId(12L) returns every session whose SLEEP_RECORD_ID is 12,
        // with no ordering set by this query, or an empty list when none match.
        query.setParameter(0, sleepRecordId);
        return query.list();
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Long getKey(TherapySession entity) {
        TherapySession unsyncedEntity = entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.sessionId;
        } else {
            return null;
        }
    }

    // Stores the row id assigned on insert as the entity's key.
    @Override
    public final Long updateKeyAfterInsert(TherapySession obj, long rowId) {
        TherapySession unsyncedEntity = obj;
        // Because SESSION_ID is an INTEGER PRIMARY KEY, the row id SQLite returns equals the bound
        // session id.
        unsyncedEntity.sessionId = rowId;
        return rowId;
    }

    /**
     * Refills an existing TherapySession from the row, with the same mapping as the
     * constructor-based read.
     */
    @Override
    public final void readEntity(Cursor cursor, TherapySession entity, int offset) {
        entity.sessionId = cursor.getLong(offset + 0);
        entity.sessionKey = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.startDate = new Date(cursor.getLong(offset + 2));
        entity.endDate = cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3));
        entity.utcOffset = cursor.getInt(offset + 4);
        entity.modifiedTime = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
        entity.minPressure = cursor.getInt(offset + 6);
        entity.maxPressure = cursor.getInt(offset + 7);
        entity.avgPressure = cursor.getInt(offset + 8);
        entity.leakCount = cursor.getInt(offset + 9);
        entity.eventCount = cursor.getInt(offset + 10);
        entity.apneaCount = cursor.getInt(offset + 11);
        entity.durationMinutes = cursor.getInt(offset + 12);
        entity.ended = cursor.getShort(offset + 13) != 0;
        entity.synced = cursor.getShort(offset + 14) != 0;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TherapySession entity) {
        // Shares one bind routine by wrapping the Android statement.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(TherapySession entity) {
        // The primitive key has no missing state, so this check throws instead of answering;
        // callers must not rely on hasKey for sessions.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
