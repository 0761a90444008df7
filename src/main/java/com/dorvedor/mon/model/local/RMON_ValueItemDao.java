package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.List;

/**
 * Maps DataPoint to table RMON__VALUE_ITEM. Each row may point to a leak session, an IPAP session,
 * or both.
 */
public class RMON_ValueItemDao extends a.a.a.a_2<DataPoint, Long> {

    public static final String TABLENAME = "RMON__VALUE_ITEM";

    /**
     * Properties of entity DataPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names
     * 
     */
    public static class Properties {
        public static final a.a.a.f id = new a.a.a.f(0, Long.class, "id", true, "_id");
        /**
         * VALUE is REAL NOT NULL and ORDER_VALUE is INTEGER NOT NULL, so the reader fetches them
         * without isNull checks.
         */
        public static final a.a.a.f value = new a.a.a.f(1, float.class, "value", false, "VALUE");
        public static final a.a.a.f orderValue = new a.a.a.f(2, int.class, "orderValue", false, "ORDER_VALUE");
        public static final a.a.a.f sessionTherapyLeakId = new a.a.a.f(3, Long.class, "sessionTherapyLeakId", false, "SESSION_THERAPY_LEAK_ID");
        public static final a.a.a.f sessionTherapyIpapId = new a.a.a.f(4, Long.class, "sessionTherapyIpapId", false, "SESSION_THERAPY_IPAP_ID");
    }

    ;

    private MonDaoSession daoSession;

    /**
     * Built lazily on first use and then reused for every later lookup.
     */
    private a.a.a.d.f<DataPoint> leakQuery;
    private a.a.a.d.f<DataPoint> ipapQuery;

    public RMON_ValueItemDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"RMON__VALUE_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VALUE\" REAL NOT NULL ," + // 1: value
                "\"ORDER_VALUE\" INTEGER NOT NULL ," + // 2: orderValue
                "\"SESSION_THERAPY_LEAK_ID\" INTEGER," + // 3: sessionTherapyLeakId
                "\"SESSION_THERAPY_IPAP_ID\" INTEGER);"); // 4: sessionTherapyIpapId
    }

    /** Drops the underlying database table. */
    public static void dropTable(a.a.a.a.b db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__VALUE_ITEM\"";
        db.a(sql);
    }

    /** @inheritdoc */
    @Override
    public final Long a(DataPoint entity) {
        if (entity != null) {
            return entity.pointId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final Long a(DataPoint entity, long rowId) {
        entity.pointId = rowId;
        return rowId;
    }

    @Override
    public final void a(a.a.a.a.c stmt, DataPoint entity) {
        stmt.c();

        Long pointId = entity.pointId;
        // A null pointId stays unbound so SQLite assigns a new id.
        if (pointId != null) {
            stmt.a(1, pointId);
        }
        // pressure goes to VALUE and sampleTime to ORDER_VALUE. Both columns are NOT NULL, so
        // there is no null check.
        stmt.a(2, entity.pressure);
        stmt.a(3, entity.sampleTime);

        // The two session ids are independent and each may be null.
        Long sessionTherapyLeakId = entity.leakSessionKey;
        if (sessionTherapyLeakId != null) {
            stmt.a(4, sessionTherapyLeakId);
        }

        Long sessionTherapyIpapId = entity.ipapSessionKey;
        if (sessionTherapyIpapId != null) {
            stmt.a(5, sessionTherapyIpapId);
        }
    }

    /** @inheritdoc */
    @Override
    public final void b(DataPoint entity) {
        // Attaches the session and the session's value item DAO to the entity. Without a session,
        // pointDao becomes null.
        super.b(entity);
        entity.leakSession = daoSession;
        entity.pointDao = daoSession != null ? daoSession.valueItemDao : null;
    }

    @Override
    public final DataPoint b(Cursor cursor) {
        // Argument order must follow column order 0 to 4.
        DataPoint entity = new DataPoint(
                cursor.isNull(0) ? null : cursor.getLong(0), // pointId
                cursor.getFloat(1), // value
                cursor.getInt(2), // sampleTime
                cursor.isNull(3) ? null : cursor.getLong(3), // sessionTherapyLeakId
                cursor.isNull(4) ? null : cursor.getLong(4)); // sessionTherapyIpapId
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

    /** Loads the value items linked to the given leak session id, ordered by order value. */
    public final List<DataPoint> findBySessionTherapyLeakId(Long pointId) {
        // Only the lazy creation is guarded, so concurrent first calls build the shared query
        // once. The per-call steps below run outside the lock.
        synchronized (this) {
            if (leakQuery == null) {
                a.a.a.d.g queryBuilder = a.a.a.d.g.a(this);
                // The condition is built with a null placeholder so the query can be cached. Each
                // call supplies its own id.
                queryBuilder.a(Properties.sessionTherapyLeakId.a((Object) null), new a.a.a.d.i[0]);
                // Results come back ordered by ORDER_VALUE, lowest first.
                queryBuilder.a("T.'ORDER_VALUE' ASC");
                leakQuery = queryBuilder.a();
            }
        }
        a.a.a.d.f<DataPoint> query = leakQuery.b();
        // pointId here is the leak session id, matched against SESSION_THERAPY_LEAK_ID.
        query.c(0, pointId);
        return query.c();
    }

    /** Loads the value items linked to the given IPAP session id, ordered by order value. */
    public final List<DataPoint> findBySessionTherapyIpapId(Long pointId) {
        synchronized (this) {
            if (ipapQuery == null) {
                a.a.a.d.g queryBuilder = a.a.a.d.g.a(this);
                queryBuilder.a(Properties.sessionTherapyIpapId.a((Object) null), new a.a.a.d.i[0]);
                queryBuilder.a("T.'ORDER_VALUE' ASC");
                ipapQuery = queryBuilder.a();
            }
        }
        a.a.a.d.f<DataPoint> query = ipapQuery.b();
        // pointId here is the IPAP session id, matched against SESSION_THERAPY_IPAP_ID.
        query.c(0, pointId);
        return query.c();
    }

}
