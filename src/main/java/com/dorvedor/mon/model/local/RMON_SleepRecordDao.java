package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.Date;

public class RMON_SleepRecordDao extends a.a.a.a_2 {
    public static final String TABLENAME = "RMON__SLEEP_RECORD";

    private MonDaoSession daoSession;

    public static class Properties {
        public static final a.a.a.f id = new a.a.a.f(0, long.class, "id", true, "_id");
        public static final a.a.a.f startDate = new a.a.a.f(1, Date.class, "startDate", false, "START_DATE");
        public static final a.a.a.f endDate = new a.a.a.f(2, Date.class, "endDate", false, "END_DATE");
        public static final a.a.a.f startDateTimeZone = new a.a.a.f(3, int.class, "startDateTimeZone", false, "START_DATE_TIME_ZONE");
        public static final a.a.a.f endDateTimeZone = new a.a.a.f(4, int.class, "endDateTimeZone", false, "END_DATE_TIME_ZONE");
        public static final a.a.a.f sleepScore = new a.a.a.f(5, Integer.class, "sleepScore", false, "SLEEP_SCORE");
        public static final a.a.a.f usageScore = new a.a.a.f(6, Integer.class, "usageScore", false, "USAGE_SCORE");
        public static final a.a.a.f eventsScore = new a.a.a.f(7, Integer.class, "eventsScore", false, "EVENTS_SCORE");
        public static final a.a.a.f maskScore = new a.a.a.f(8, Integer.class, "maskScore", false, "MASK_SCORE");
        public static final a.a.a.f leakScore = new a.a.a.f(9, Integer.class, "leakScore", false, "LEAK_SCORE");
        public static final a.a.a.f ahi = new a.a.a.f(10, Float.class, "ahi", false, "AHI");
        public static final a.a.a.f leakPercentile = new a.a.a.f(11, Float.class, "leakPercentile", false, "LEAK_PERCENTILE");
        public static final a.a.a.f pressurePercentile = new a.a.a.f(12, Float.class, "pressurePercentile", false, "PRESSURE_PERCENTILE");
        public static final a.a.a.f totalUsage = new a.a.a.f(13, int.class, "totalUsage", false, "TOTAL_USAGE");
    }


    public RMON_SleepRecordDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"RMON__SLEEP_RECORD\" (" +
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

    public static void dropTable(a.a.a.a.b db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__SLEEP_RECORD\"";
        db.a(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void a(a.a.a.a.c stmt, Object obj) {
        SleepRecord entity = (SleepRecord) obj;

        stmt.c();

        long id = entity.recordKey;
        stmt.a(1, id);

        Date startDate = entity.startTime;
        stmt.a(2, startDate.getTime());

        Date endDate = entity.endTime;
        stmt.a(3, endDate.getTime());

        stmt.a(4, entity.startOffset);

        stmt.a(5, entity.endOffset);

        Integer sleepScore = entity.sleepScore;
        if (sleepScore != null) {
            stmt.a(6, sleepScore);
        }

        Integer usageScore = entity.awakeCount;
        if (usageScore != null) {
            stmt.a(7, usageScore);
        }

        Integer eventsScore = entity.lightCount;
        if (eventsScore != null) {
            stmt.a(8, eventsScore);
        }

        Integer maskScore = entity.deepCount;
        if (maskScore != null) {
            stmt.a(9, maskScore);
        }

        Integer leakScore = entity.remCount;
        if (leakScore != null) {
            stmt.a(10, leakScore);
        }

        Float ahi = entity.leakRate;
        if (ahi != null) {
            stmt.a(11, ahi);
        }

        Float leakPercentile = entity.pressureMin;
        if (leakPercentile != null) {
            stmt.a(12, leakPercentile);
        }

        Float pressurePercentile = entity.pressureMax;
        if (pressurePercentile != null) {
            stmt.a(13, pressurePercentile);
        }

        int totalUsage = entity.minutes;
        stmt.a(14, totalUsage);
    }

    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void b(Object entity) {
        SleepRecord value = (SleepRecord) entity;
        super.b(value);
        value.daoSession = daoSession;
        value.sleepRecordDao = daoSession != null ? daoSession.sleepRecordDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final Object a(Cursor cursor) {
        return cursor.getLong(0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final Object b(Cursor cursor) {
        SleepRecord entity = new SleepRecord();
        entity.recordKey = cursor.getLong(0);
        entity.startTime = new Date(cursor.getLong(1));
        entity.endTime = new Date(cursor.getLong(2));
        entity.startOffset = cursor.getInt(3);
        entity.endOffset = cursor.getInt(4);
        entity.sleepScore = cursor.isNull(5) ? null : cursor.getInt(5);
        entity.awakeCount = cursor.isNull(6) ? null : cursor.getInt(6);
        entity.lightCount = cursor.isNull(7) ? null : cursor.getInt(7);
        entity.deepCount = cursor.isNull(8) ? null : cursor.getInt(8);
        entity.remCount = cursor.isNull(9) ? null : cursor.getInt(9);
        entity.leakRate = cursor.isNull(10) ? null : cursor.getFloat(10);
        entity.pressureMin = cursor.isNull(11) ? null : cursor.getFloat(11);
        entity.pressureMax = cursor.isNull(12) ? null : cursor.getFloat(12);
        entity.minutes = cursor.getInt(13);
        return entity;
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Object a(Object entity) {
        SleepRecord unsyncedEntity = (SleepRecord) entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.recordKey;
        } else {
            return null;
        }
    }

    // Stores the row id assigned on insert as the entity's key.
    @Override
    public final Object a(Object obj, long rowId) {
        SleepRecord unsyncedEntity = (SleepRecord) obj;
        unsyncedEntity.recordKey = rowId;
        return rowId;
    }
}
