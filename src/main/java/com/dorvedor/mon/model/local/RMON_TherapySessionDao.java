package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.Date;
import java.util.List;

public class RMON_TherapySessionDao extends a.a.a.a_2 {
    public static final String TABLENAME = "RMON__THERAPY_SESSION";

    private a.a.a.d.f<TherapySession> sleepRecordQuery;
    private MonDaoSession daoSession;

    public static class Properties {
        public static final a.a.a.f sessionId = new a.a.a.f(0, long.class, "sessionId", true, "SESSION_ID");
        public static final a.a.a.f sleepRecordId = new a.a.a.f(1, Long.class, "sleepRecordId", false, "SLEEP_RECORD_ID");
        public static final a.a.a.f startDate = new a.a.a.f(2, Date.class, "startDate", false, "START_DATE");
        public static final a.a.a.f stopDate = new a.a.a.f(3, Date.class, "stopDate", false, "STOP_DATE");
        public static final a.a.a.f startDateTimeZone = new a.a.a.f(4, int.class, "startDateTimeZone", false, "START_DATE_TIME_ZONE");
        public static final a.a.a.f stopDateTimeZone = new a.a.a.f(5, Integer.class, "stopDateTimeZone", false, "STOP_DATE_TIME_ZONE");
        public static final a.a.a.f remSleep = new a.a.a.f(6, int.class, "remSleep", false, "REM_SLEEP");
        public static final a.a.a.f deepSleep = new a.a.a.f(7, int.class, "deepSleep", false, "DEEP_SLEEP");
        public static final a.a.a.f lightSleep = new a.a.a.f(8, int.class, "lightSleep", false, "LIGHT_SLEEP");
        public static final a.a.a.f sleepOnset = new a.a.a.f(9, int.class, "sleepOnset", false, "SLEEP_ONSET");
        public static final a.a.a.f totalSleepTime = new a.a.a.f(10, int.class, "totalSleepTime", false, "TOTAL_SLEEP_TIME");
        public static final a.a.a.f totalWakeTime = new a.a.a.f(11, int.class, "totalWakeTime", false, "TOTAL_WAKE_TIME");
        public static final a.a.a.f maskType = new a.a.a.f(12, int.class, "maskType", false, "MASK_TYPE");
        public static final a.a.a.f isComplete = new a.a.a.f(13, boolean.class, "isComplete", false, "IS_COMPLETE");

        public static final a.a.a.f isUploaded = new a.a.a.f(14, boolean.class, "isUploaded", false, "IS_UPLOADED");
    }

    public RMON_TherapySessionDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"RMON__THERAPY_SESSION\" (" +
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

    public static void dropTable(a.a.a.a.b db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__THERAPY_SESSION\"";
        db.a(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void a(a.a.a.a.c stmt, Object obj) {
        TherapySession entity = (TherapySession) obj;

        stmt.c();

        long sessionId = entity.sessionId;
        stmt.a(1, sessionId);

        Long sleepRecordId = entity.sessionKey;
        if (sleepRecordId != null) {
            stmt.a(2, sleepRecordId);
        }

        Date startTime = entity.startDate;
        stmt.a(3, startTime.getTime());

        Date endTime = entity.endDate;
        if (endTime != null) {
            stmt.a(4, endTime.getTime());
        }

        int startOffset = entity.utcOffset;
        stmt.a(5, startOffset);

        Integer endOffset = entity.modifiedTime;
        if (endOffset != null) {
            stmt.a(6, endOffset);
        }

        int sleepScore = entity.minPressure;
        stmt.a(7, sleepScore);

        int awakeCount = entity.maxPressure;
        stmt.a(8, awakeCount);

        int lightCount = entity.avgPressure;
        stmt.a(9, lightCount);

        int deepCount = entity.leakCount;
        stmt.a(10, deepCount);

        int remCount = entity.eventCount;
        stmt.a(11, remCount);

        int leakRate = entity.apneaCount;
        stmt.a(12, leakRate);

        int pressureMin = entity.durationMinutes;
        stmt.a(13, pressureMin);

        // Booleans are stored as 1 or 0.
        stmt.a(14, entity.ended ? 1L : 0L);

        stmt.a(15, entity.synced ? 1L : 0L);
    }

    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void b(Object entity) {
        TherapySession value = (TherapySession) entity;
        super.b(value);
        value.daoSession = daoSession;
        value.sessionDao = daoSession != null ? daoSession.therapySessionDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final Object a(Cursor cursor) {
        return cursor.getLong(0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final Object b(Cursor cursor) {
        TherapySession entity = new TherapySession();
        entity.sessionId = cursor.getLong(0);
        entity.sessionKey = cursor.isNull(1) ? null : cursor.getLong(1);
        entity.startDate = new Date(cursor.getLong(2));
        entity.endDate = cursor.isNull(3) ? null : new Date(cursor.getLong(3));
        entity.utcOffset = cursor.getInt(4);
        entity.modifiedTime = cursor.isNull(5) ? null : cursor.getInt(5);
        entity.minPressure = cursor.getInt(6);
        entity.maxPressure = cursor.getInt(7);
        entity.avgPressure = cursor.getInt(8);
        entity.leakCount = cursor.getInt(9);
        entity.eventCount = cursor.getInt(10);
        entity.apneaCount = cursor.getInt(11);
        entity.durationMinutes = cursor.getInt(12);
        entity.ended = cursor.getShort(13) != 0;
        entity.synced = cursor.getShort(14) != 0;
        return entity;
    }

    // The query is built once and each call runs on a copy for the current thread.
    public final List<TherapySession> findBySleepRecordId(Long sleepRecordId) {
        synchronized (this) {
            if (sleepRecordQuery == null) {
                a.a.a.d.g queryBuilder = a.a.a.d.g.a(this);
                queryBuilder.a(Properties.sleepRecordId.a((Object) null), new a.a.a.d.i[0]);
                sleepRecordQuery = queryBuilder.a();
            }
        }
        a.a.a.d.f<TherapySession> query = sleepRecordQuery.b();
        query.c(0, sleepRecordId);
        return query.c();
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Object a(Object entity) {
        TherapySession unsyncedEntity = (TherapySession) entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.sessionId;
        } else {
            return null;
        }
    }

    // Stores the row id assigned on insert as the entity's key.
    @Override
    public final Object a(Object obj, long rowId) {
        TherapySession unsyncedEntity = (TherapySession) obj;
        unsyncedEntity.sessionId = rowId;
        return rowId;
    }
}
