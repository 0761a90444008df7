/*
 * Maps DataPoint rows in RMON__VALUE_ITEM, each holding a float value, an integer order and up to
 * two optional session ids, and loads the rows that belong to one session. Each finder method
 * builds its query once and caches it in a field under the DAO's lock. It then runs a per-thread
 * copy with the session id bound in place of the placeholder and returns the rows sorted by
 * ORDER_VALUE ascending. Entities are linked back to the session and to this DAO when they are
 * attached.
 */
package com.dorvedor.mon.model.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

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

public class RMON_ValueItemDao extends AbstractDao<DataPoint, Long> {

    public static final String TABLENAME = "RMON__VALUE_ITEM";

    /**
     * Properties of entity DataPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names
     * 
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * value is a primitive float stored as REAL; orderValue is an int that holds the sort
         * order the finders use.
         */
        public static final Property value = new Property(1, float.class, "value", false, "VALUE");
        public static final Property orderValue = new Property(2, int.class, "orderValue", false, "ORDER_VALUE");
        /**
         * These are two separate nullable ids: a row may carry either one, both or neither, and
         * each finder filters on one of them.
         */
        public static final Property sessionTherapyLeakId = new Property(3, Long.class, "sessionTherapyLeakId", false, "SESSION_THERAPY_LEAK_ID");
        public static final Property sessionTherapyIpapId = new Property(4, Long.class, "sessionTherapyIpapId", false, "SESSION_THERAPY_IPAP_ID");
    }

    ;

    /**
     * Given to each attached entity together with this DAO.
     */
    private MonDaoSession daoSession;

    /**
     * The finders build these lazily and reuse them afterwards; synchronized (this) guards their
     * first creation.
     */
    private Query<DataPoint> leakQuery;
    private Query<DataPoint> ipapQuery;

    public RMON_ValueItemDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__VALUE_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VALUE\" REAL NOT NULL ," + // 1: value
                "\"ORDER_VALUE\" INTEGER NOT NULL ," + // 2: orderValue
                "\"SESSION_THERAPY_LEAK_ID\" INTEGER," + // 3: sessionTherapyLeakId
                "\"SESSION_THERAPY_IPAP_ID\" INTEGER);"); // 4: sessionTherapyIpapId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__VALUE_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(DataPoint entity) {
        if (entity != null) {
            return entity.pointId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(DataPoint entity, long rowId) {
        entity.pointId = rowId;
        return rowId;
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, DataPoint entity) {
        stmt.clearBindings();

        Long pointId = entity.pointId;
        if (pointId != null) {
            stmt.bindLong(1, pointId);
        }
        // pressure goes into the VALUE column and sampleTime into ORDER_VALUE; both columns are
        // NOT NULL and are bound without checks.
        stmt.bindDouble(2, entity.pressure);
        stmt.bindLong(3, entity.sampleTime);

        // A null session id is skipped, which after clearBindings leaves the column NULL.
        Long sessionTherapyLeakId = entity.leakSessionKey;
        if (sessionTherapyLeakId != null) {
            stmt.bindLong(4, sessionTherapyLeakId);
        }

        Long sessionTherapyIpapId = entity.ipapSessionKey;
        if (sessionTherapyIpapId != null) {
            stmt.bindLong(5, sessionTherapyIpapId);
        }
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(DataPoint entity) {
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        // The DAO reference stays null when the session is null.
        entity.pointDao = daoSession != null ? daoSession.valueItemDao : null;
    }

    @Override
    public final DataPoint readEntity(Cursor cursor, int offset) {
        // value and order are read without isNull checks because their columns are NOT NULL; the
        // two session ids keep NULL as null.
        DataPoint entity = new DataPoint(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pointId
                cursor.getFloat(offset + 1), // value
                cursor.getInt(offset + 2), // sampleTime
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // sessionTherapyLeakId
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4)); // sessionTherapyIpapId
        return entity;
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0)) {
            return null;
        } else {
            return cursor.getLong(offset + 0);
        }
    }

    /** Loads the value items linked to the given leak session id, ordered by order value. */
    public final List<DataPoint> findBySessionTherapyLeakId(Long pointId) {
        synchronized (this) {
            // Only the first caller builds the query. The lock stops two threads from building it
            // at once, and later calls reuse the cached query.
            if (leakQuery == null) {
                QueryBuilder<DataPoint> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real id is set on
                // each call below.
                queryBuilder.where(Properties.sessionTherapyLeakId.eq((Object) null), new WhereCondition[0]);
                // T is the alias greenDAO gives this table in the generated SELECT.
                queryBuilder.orderRaw("T.'ORDER_VALUE' ASC");
                leakQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting the parameter
        // here does not disturb a call running on another thread.
        Query<DataPoint> query = leakQuery.forCurrentThread();
        // For example, findBySessionTherapyLeakId(7L) returns the rows whose
        // SESSION_THERAPY_LEAK_ID is 7, with the smallest ORDER_VALUE first.
        query.setParameter(0, pointId);
        return query.list();
    }

    /** Loads the value items linked to the given IPAP session id, ordered by order value. */
    public final List<DataPoint> findBySessionTherapyIpapId(Long pointId) {
        synchronized (this) {
            // Uses the same lazy, locked build as the leak query but filters on the IPAP id column
            // instead.
            if (ipapQuery == null) {
                QueryBuilder<DataPoint> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.sessionTherapyIpapId.eq((Object) null), new WhereCondition[0]);
                queryBuilder.orderRaw("T.'ORDER_VALUE' ASC");
                ipapQuery = queryBuilder.build();
            }
        }
        Query<DataPoint> query = ipapQuery.forCurrentThread();
        query.setParameter(0, pointId);
        return query.list();
    }

    @Override
    public final void readEntity(Cursor cursor, DataPoint entity, int offset) {
        // Refreshes an existing instance using the same column layout as readEntity and
        // bindValues.
        entity.pointId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.pressure = cursor.getFloat(offset + 1);
        entity.sampleTime = cursor.getInt(offset + 2);
        entity.leakSessionKey = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        entity.ipapSessionKey = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DataPoint entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(DataPoint entity) {
        // A null pointId means the row has not been inserted yet.
        return entity.pointId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
