package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.Date;
import java.util.List;

/**
 * Column order in createTable, the Properties ordinals and the cursor indices in b(Cursor) must
 * stay aligned.
 */
public class RMON_DataSyncDatesDao extends a.a.a.a_2 {

    public static final String TABLENAME = "RMON__DATA_SYNC_DATES";
    private MonDaoSession daoSession;
    private a.a.a.d.f<DataSyncDate> cachedQuery;

    public static class Properties {
        public final static a.a.a.f id = new a.a.a.f(0, Long.class, "id", true, "_id");
        public final static a.a.a.f dataSyncDatesId = new a.a.a.f(1, Long.class, "dataSyncDatesId", false, "DATA_SYNC_DATES_ID");
        public final static a.a.a.f dataType = new a.a.a.f(2, String.class, "dataType", false, "DATA_TYPE");
        public final static a.a.a.f dateTime = new a.a.a.f(3, Date.class, "DateTime", false, "DATE_TIME");
    }


    public RMON_DataSyncDatesDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DATA_TYPE and DATE_TIME are NOT NULL, so every row needs both.
        db.a("CREATE TABLE " + constraint + "\"RMON__DATA_SYNC_DATES\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATA_SYNC_DATES_ID\" INTEGER," + // 1: dataSyncDatesId
                "\"DATA_TYPE\" TEXT NOT NULL ," + // 2: dataType
                "\"DATE_TIME\" INTEGER NOT NULL );"); // 3: DateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(a.a.a.a.b db) {
        db.a("DROP TABLE IF EXISTS \"RMON__DATA_SYNC_DATES\"");
    }

    /** @inheritdoc */
    @Override
    public final Object a(Object o) {
        DataSyncDate entity = (DataSyncDate) o;
        return entity != null ? entity.rowKey : null;
    }

    @Override
    public final Object a(Object entity, long rowId) {
        ((DataSyncDate)entity).rowKey = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void a(a.a.a.a.c stmt, Object o) {
        DataSyncDate entity = (DataSyncDate) o;
        stmt.c();

        // Positions run one above the Properties ordinals: ordinal 0 (_id) is position 1, and
        // ordinal 3 (DATE_TIME) is position 4. A null rowKey leaves position 1 unset, so the
        // AUTOINCREMENT column picks the id.
        Long rowKey = entity.rowKey;
        if (rowKey != null) {
            stmt.a(1, rowKey);
        }

        Long dataSyncDatesId = entity.dataSyncDatesId;
        if (dataSyncDatesId != null) {
            stmt.a(2, dataSyncDatesId);
        }
        stmt.a(3, entity.dataType);
        // syncTime must be non-null. It is stored as epoch milliseconds from getTime(), and a null
        // throws NullPointerException.
        stmt.a(4, entity.syncTime.getTime());
    }

    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    public final Object b(Cursor cursor) {
        // Argument order follows the column order. DATE_TIME is read back into a Date from the
        // same milliseconds.
        DataSyncDate entity = new DataSyncDate(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getLong(1), // dataSyncDatesId
                cursor.getString(2), // dataType
                new java.util.Date(cursor.getLong(3))); // DateTime
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void b(Object o) {
        DataSyncDate entity = (DataSyncDate) o;
        super.b(entity);
        entity.daoSession = daoSession;
        // Without a session the entity gets no dao reference.
        entity.dataSyncDatesDao = daoSession != null ? daoSession.dataSyncDatesDao : null;
    }

    /** Queries the entries that belong to the given data sync dates id. */
    public final List<DataSyncDate> findByDataSyncDatesId(Long dataSyncDatesId) {
        // The query is built once under this lock, so concurrent first calls do not each build
        // one.
        synchronized (this) {
            if (cachedQuery == null) {
                a.a.a.d.g queryBuilder = a.a.a.d.g.a(this);
                queryBuilder.a(Properties.dataSyncDatesId.a((Object)null), new a.a.a.d.i[0]);
                cachedQuery = queryBuilder.a();
            }
        }
        a.a.a.d.f<DataSyncDate> query = cachedQuery.b();
        // Index 0 is the single condition added above with a null placeholder. This call supplies
        // the id for it.
        query.c(0, dataSyncDatesId);
        return query.c();
    }

}
