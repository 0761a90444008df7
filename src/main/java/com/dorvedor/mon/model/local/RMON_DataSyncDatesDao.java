/*
 * Persists DataSyncDate entities in the RMON__DATA_SYNC_DATES table through greenDAO's
 * AbstractDao. Entity fields map by position, not by name: rowKey to _id, deviceKey to
 * DATA_SYNC_DATES_ID, syncValue to DATA_TYPE, and syncTime to DATE_TIME as epoch milliseconds.
 * greenDAO calls bindValues to write a row, readEntity to build or refresh one from a cursor,
 * updateKeyAfterInsert to hand back the generated id, and attachEntity to give loaded entities
 * this session. findByDataSyncDatesId reuses one lazily built query across calls and threads.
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

/**
 * Column order in createTable, the Properties ordinals and the cursor indices in readEntity(Cursor, int) must
 * stay aligned.
 */
public class RMON_DataSyncDatesDao extends AbstractDao<DataSyncDate, Long> {

    public static final String TABLENAME = "RMON__DATA_SYNC_DATES";
    private MonDaoSession daoSession;
    /**
     * Built on the first findByDataSyncDatesId call and kept for the DAO's lifetime. Callers work
     * on the per-thread copy from forCurrentThread rather than on this instance.
     */
    private Query<DataSyncDate> cachedQuery;

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property dataSyncDatesId = new Property(1, Long.class, "dataSyncDatesId", false, "DATA_SYNC_DATES_ID");
        public final static Property dataType = new Property(2, String.class, "dataType", false, "DATA_TYPE");
        public final static Property dateTime = new Property(3, Date.class, "DateTime", false, "DATE_TIME");
    }


    public RMON_DataSyncDatesDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DATA_TYPE and DATE_TIME are NOT NULL, so an entity with a null syncValue or syncTime
        // cannot be stored. DATE_TIME holds epoch milliseconds as an INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__DATA_SYNC_DATES\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATA_SYNC_DATES_ID\" INTEGER," + // 1: dataSyncDatesId
                "\"DATA_TYPE\" TEXT NOT NULL ," + // 2: dataType
                "\"DATE_TIME\" INTEGER NOT NULL );"); // 3: DateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"RMON__DATA_SYNC_DATES\"");
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(DataSyncDate o) {
        DataSyncDate entity = o;
        return entity != null ? entity.rowKey : null;
    }

    @Override
    public final Long updateKeyAfterInsert(DataSyncDate entity, long rowId) {
        // Storing the SQLite row id makes hasKey true, so later update or delete calls can find
        // the row.
        entity.rowKey = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, DataSyncDate o) {
        DataSyncDate entity = o;
        // Statements are reused between rows. Clearing first makes a null rowKey or deviceKey,
        // which is skipped below, go to the database as NULL instead of the previous row's value.
        stmt.clearBindings();

        Long rowKey = entity.rowKey;
        if (rowKey != null) {
            // With no rowKey, _id stays NULL and SQLite assigns the next autoincrement id.
            stmt.bindLong(1, rowKey);
        }

        Long dataSyncDatesId = entity.deviceKey;
        if (dataSyncDatesId != null) {
            stmt.bindLong(2, dataSyncDatesId);
        }
        // These two are bound without null checks, matching the NOT NULL columns. A null syncTime
        // throws NullPointerException at getTime.
        stmt.bindString(3, entity.syncValue);
        stmt.bindLong(4, entity.syncTime.getTime());
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so the same reader works
        // when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public final DataSyncDate readEntity(Cursor cursor, int offset) {
        // Columns 2 and 3 are read without null checks because the schema forbids NULL there. The
        // Date is rebuilt from the stored milliseconds.
        DataSyncDate entity = new DataSyncDate(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // dataSyncDatesId
                cursor.getString(offset + 2), // dataType
                new java.util.Date(cursor.getLong(offset + 3))); // DateTime
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(DataSyncDate o) {
        DataSyncDate entity = o;
        super.attachEntity(entity);
        // When the DAO was built without a session, both references become null.
        entity.daoSession = daoSession;
        entity.dataSyncDatesDao = daoSession != null ? daoSession.dataSyncDatesDao : null;
    }

    /** Queries the entries that belong to the given data sync dates id. */
    public final List<DataSyncDate> findByDataSyncDatesId(Long dataSyncDatesId) {
        // The lock covers only the lazy build, so concurrent first calls create a single query.
        // The per-call work below runs unlocked.
        synchronized (this) {
            if (cachedQuery == null) {
                QueryBuilder<DataSyncDate> queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0 and is replaced on each call.
                // Because the condition is an equality, passing null matches no rows, not the rows
                // whose id is NULL.
                queryBuilder.where(Properties.dataSyncDatesId.eq((Object) null), new WhereCondition[0]);
                cachedQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setParameter here cannot
        // overwrite another thread's argument.
        Query<DataSyncDate> query = cachedQuery.forCurrentThread();
        query.setParameter(0, dataSyncDatesId);
        return query.list();
    }

    @Override
    public final void readEntity(Cursor cursor, DataSyncDate entity, int offset) {
        // Refreshes an existing entity in place, using the same column positions as the
        // constructor-based readEntity.
        entity.rowKey = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.deviceKey = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.syncValue = cursor.getString(offset + 2);
        entity.syncTime = new Date(cursor.getLong(offset + 3));
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DataSyncDate entity) {
        // Wraps the Android statement so that both bindValues overloads share one column mapping.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(DataSyncDate entity) {
        return entity.rowKey != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true makes greenDAO write generated keys back into inserted entities through
        // updateKeyAfterInsert.
        return true;
    }
}
