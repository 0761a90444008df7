package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.Date;
import java.util.List;

public class RMON_SleepEventDao extends a.a.a.a_2 {
    public static final String TABLENAME = "RMON__SLEEP_EVENT";

    private a.a.a.d.f<SleepEvent> therapySessionQuery;
    private MonDaoSession daoSession;

    public static class Properties {
        public static final a.a.a.f id = new a.a.a.f(0, Long.class, "id", true, "_id");
        public static final a.a.a.f timestamp = new a.a.a.f(1, Date.class, "timestamp", false, "TIMESTAMP");
        public static final a.a.a.f therapySessionId = new a.a.a.f(2, Long.class, "therapySessionId", false, "THERAPY_SESSION_ID");
        public static final a.a.a.f type = new a.a.a.f(3, int.class, "type", false, "TYPE");
    }


    public RMON_SleepEventDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"RMON__SLEEP_EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TIMESTAMP\" INTEGER NOT NULL ," +
                "\"THERAPY_SESSION_ID\" INTEGER," +
                "\"TYPE\" INTEGER NOT NULL );");
    }

    public static void dropTable(a.a.a.a.b db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__SLEEP_EVENT\"";
        db.a(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void a(a.a.a.a.c stmt, Object obj) {
        SleepEvent entity = (SleepEvent) obj;

        stmt.c();

        Long id = entity.rowKey;
        if (id != null) {
            stmt.a(1, id);
        }

        Date timestamp = entity.eventTime;
        stmt.a(2, timestamp.getTime());

        Long therapySessionId = entity.recordKey;
        if (therapySessionId != null) {
            stmt.a(3, therapySessionId);
        }

        stmt.a(4, entity.eventType);
    }

    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void b(Object entity) {
        SleepEvent value = (SleepEvent) entity;
        super.b(value);
        value.daoSession = daoSession;
        value.sleepEventDao = daoSession != null ? daoSession.sleepEventDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final Object b(Cursor cursor) {
        SleepEvent entity = new SleepEvent(
                cursor.isNull(0) ? null : cursor.getLong(0),
                new Date(cursor.getLong(1)),
                cursor.isNull(2) ? null : cursor.getLong(2),
                cursor.getInt(3)
        );
        return entity;
    }

    // The query is built once and each call runs on a copy for the current thread.
    public final List<SleepEvent> findByTherapySessionId(Long therapySessionId) {
        synchronized (this) {
            if (therapySessionQuery == null) {
                a.a.a.d.g queryBuilder = a.a.a.d.g.a(this);
                queryBuilder.a(Properties.therapySessionId.a((Object) null), new a.a.a.d.i[0]);
                queryBuilder.a("T.'TIMESTAMP' ASC");
                therapySessionQuery = queryBuilder.a();
            }
        }
        a.a.a.d.f<SleepEvent> query = therapySessionQuery.b();
        query.c(0, therapySessionId);
        return query.c();
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Object a(Object entity) {
        SleepEvent unsyncedEntity = (SleepEvent) entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.rowKey;
        } else {
            return null;
        }
    }

    // Stores the row id assigned on insert as the entity's key.
    @Override
    public final Object a(Object obj, long rowId) {
        SleepEvent unsyncedEntity = (SleepEvent) obj;
        unsyncedEntity.rowKey = rowId;
        return Long.valueOf(rowId);
    }
}
