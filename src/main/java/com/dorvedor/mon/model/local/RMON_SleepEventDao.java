/*
 * Maps SleepEvent objects to rows of RMON__SLEEP_EVENT: bindValues writes rowKey, eventTime,
 * recordKey and eventType into statement slots 1 to 4, and the readEntity overloads read the same
 * four columns back at cursor offset + 0 to + 3. Times are stored as epoch milliseconds in an
 * INTEGER column and rebuilt as Date on read. findByTherapySessionId caches one query and returns
 * the events of one THERAPY_SESSION_ID sorted by time.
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

public class RMON_SleepEventDao extends AbstractDao<SleepEvent, Long> {
    public static final String TABLENAME = "RMON__SLEEP_EVENT";

    /**
     * Cached template for findByTherapySessionId, built once on first use under the DAO's lock.
     */
    private Query<SleepEvent> therapySessionQuery;
    private MonDaoSession daoSession;

    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property timestamp = new Property(1, Date.class, "timestamp", false, "TIMESTAMP");
        public static final Property therapySessionId = new Property(2, Long.class, "therapySessionId", false, "THERAPY_SESSION_ID");
        public static final Property type = new Property(3, int.class, "type", false, "TYPE");
    }


    public RMON_SleepEventDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIMESTAMP and TYPE are NOT NULL, matching the fields that bindValues writes without null
        // checks.
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__SLEEP_EVENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TIMESTAMP\" INTEGER NOT NULL ," +
                "\"THERAPY_SESSION_ID\" INTEGER," +
                "\"TYPE\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__SLEEP_EVENT\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void bindValues(DatabaseStatement stmt, SleepEvent obj) {
        SleepEvent entity = obj;

        // A null rowKey or recordKey is skipped below, so clearing keeps that slot NULL instead of
        // a value left from a previous binding.
        stmt.clearBindings();

        Long id = entity.rowKey;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Date timestamp = entity.eventTime;
        // eventTime must be non-null because getTime() is called on it directly; example: a Date
        // 1500 ms after the epoch is stored as 1500.
        stmt.bindLong(2, timestamp.getTime());

        Long therapySessionId = entity.recordKey;
        if (therapySessionId != null) {
            stmt.bindLong(3, therapySessionId);
        }

        // eventType is bound without a null check, so the NOT NULL TYPE column always receives a
        // value.
        stmt.bindLong(4, entity.eventType);
    }

    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void attachEntity(SleepEvent entity) {
        SleepEvent value = entity;
        super.attachEntity(value);
        value.daoSession = daoSession;
        // Without a session, both daoSession and sleepEventDao are set to null.
        value.sleepEventDao = daoSession != null ? daoSession.sleepEventDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final SleepEvent readEntity(Cursor cursor, int offset) {
        SleepEvent entity = new SleepEvent(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                new Date(cursor.getLong(offset + 1)),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
                cursor.getInt(offset + 3)
        );
        return entity;
    }

    // The query is built once and each call runs on a copy for the current thread.
    public final List<SleepEvent> findByTherapySessionId(Long therapySessionId) {
        synchronized (this) {
            if (therapySessionQuery == null) {
                QueryBuilder<SleepEvent> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.therapySessionId.eq((Object) null), new WhereCondition[0]);
                // Raw ordering on greenDAO's table alias T sorts by the stored milliseconds,
                // oldest first.
                queryBuilder.orderRaw("T.'TIMESTAMP' ASC");
                therapySessionQuery = queryBuilder.build();
            }
        }
        Query<SleepEvent> query = therapySessionQuery.forCurrentThread();
        // Example: findByTherapySessionId(3L) returns the events whose THERAPY_SESSION_ID is 3,
        // earliest TIMESTAMP first, or an empty list when none match.
        query.setParameter(0, therapySessionId);
        return query.list();
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Long getKey(SleepEvent entity) {
        SleepEvent unsyncedEntity = entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.rowKey;
        } else {
            return null;
        }
    }

    // Stores the row id assigned on insert as the entity's key.
    @Override
    public final Long updateKeyAfterInsert(SleepEvent obj, long rowId) {
        SleepEvent unsyncedEntity = obj;
        // Copies the AUTOINCREMENT id into rowKey so later updates and deletes can find the row.
        unsyncedEntity.rowKey = rowId;
        return Long.valueOf(rowId);
    }

    /**
     * Refills an existing SleepEvent in place, using the same column order as the constructor
     * path.
     */
    @Override
    public final void readEntity(Cursor cursor, SleepEvent entity, int offset) {
        entity.rowKey = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.eventTime = new Date(cursor.getLong(offset + 1));
        entity.recordKey = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
        entity.eventType = cursor.getInt(offset + 3);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SleepEvent entity) {
        // Wraps the raw Android statement so both bind paths run the same code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(SleepEvent entity) {
        // A null rowKey means the event has not been inserted yet.
        return entity.rowKey != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
