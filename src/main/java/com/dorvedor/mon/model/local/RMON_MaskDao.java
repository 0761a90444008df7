/*
 * Maps Mask entities to and from the RMON__MASK table through greenDAO: createTable and dropTable
 * manage the schema, bindValues writes an entity's nine fields into a statement, and the two
 * readEntity overloads turn a cursor row back into a Mask. Column positions are shared by
 * Properties, the bind indexes and the cursor reads, so ordinal n is bound at index n + 1 and read
 * at offset + n. For example, maskImage has ordinal 8, is bound at 9 and read at offset + 8.
 * findByUserProfileId builds one cached query on first use and reuses it on every later call,
 * filtering on USER_PROFILE_ID.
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

public class RMON_MaskDao extends AbstractDao<Mask, Long> {
    public static final String TABLENAME = "RMON__MASK";

    /**
     * Cached template for findByUserProfileId; it stays null until the first call builds it under
     * the DAO's lock.
     */
    private Query<Mask> userProfileQuery;
    /**
     * Kept so attachEntity can hand each loaded Mask the session and its mask DAO.
     */
    private MonDaoSession daoSession;

    /**
     * Column metadata in table order; the first constructor argument is the position used for
     * binding and reading, and only id is marked as the primary key, mapped to the _id column.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property userProfileId = new Property(1, Long.class, "userProfileId", false, "USER_PROFILE_ID");
        public static final Property maskType = new Property(2, String.class, "maskType", false, "MASK_TYPE");
        public static final Property maskTypeId = new Property(3, Integer.class, "maskTypeId", false, "MASK_TYPE_ID");
        public static final Property maskModel = new Property(4, String.class, "maskModel", false, "MASK_MODEL");
        public static final Property maskModelTypeId = new Property(5, Integer.class, "maskModelTypeId", false, "MASK_MODEL_TYPE_ID");
        public static final Property manufacturerId = new Property(6, Integer.class, "manufacturerId", false, "MANUFACTURER_ID");
        public static final Property manufacturerName = new Property(7, String.class, "manufacturerName", false, "MANUFACTURER_NAME");
        public static final Property maskImage = new Property(8, String.class, "maskImage", false, "MASK_IMAGE");
    }


    public RMON_MaskDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call run against a database that already has the table without
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__MASK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USER_PROFILE_ID\" INTEGER," +
                "\"MASK_TYPE\" TEXT," +
                "\"MASK_TYPE_ID\" INTEGER," +
                "\"MASK_MODEL\" TEXT," +
                "\"MASK_MODEL_TYPE_ID\" INTEGER," +
                "\"MANUFACTURER_ID\" INTEGER," +
                "\"MANUFACTURER_NAME\" TEXT," +
                "\"MASK_IMAGE\" TEXT);");
    }

    public static void dropTable(Database db) {
        // IF EXISTS turns dropping an absent table into a no-op rather than an error.
        String sql = "DROP TABLE IF EXISTS \"RMON__MASK\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void bindValues(DatabaseStatement stmt, Mask obj) {
        Mask entity = obj;

        // Clearing first matters because null fields are skipped below: without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();

        // A null rowKey leaves _id unbound, so SQLite's AUTOINCREMENT assigns the next id;
        // updateKeyAfterInsert then copies that id into rowKey.
        Long id = entity.rowKey;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userProfileId = entity.ownerKey;
        if (userProfileId != null) {
            stmt.bindLong(2, userProfileId);
        }

        // Fields and columns pair by position, not by name: name fills MASK_TYPE, type
        // MASK_TYPE_ID, code MASK_MODEL, width MASK_MODEL_TYPE_ID, height MANUFACTURER_ID, pattern
        // MANUFACTURER_NAME and colour MASK_IMAGE.
        String maskType = entity.name;
        if (maskType != null) {
            stmt.bindString(3, maskType);
        }

        Integer maskTypeId = entity.type;
        if (maskTypeId != null) {
            // Integer values are widened to long for binding and land in the INTEGER column
            // unchanged.
            stmt.bindLong(4, maskTypeId);
        }

        String maskModel = entity.code;
        if (maskModel != null) {
            stmt.bindString(5, maskModel);
        }

        Integer maskModelTypeId = entity.width;
        if (maskModelTypeId != null) {
            stmt.bindLong(6, maskModelTypeId);
        }

        Integer maskManufacturerId = entity.height;
        if (maskManufacturerId != null) {
            stmt.bindLong(7, maskManufacturerId);
        }

        String maskManufacturerName = entity.pattern;
        if (maskManufacturerName != null) {
            stmt.bindString(8, maskManufacturerName);
        }

        String maskImage = entity.colour;
        if (maskImage != null) {
            stmt.bindString(9, maskImage);
        }
    }


    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void attachEntity(Mask entity) {
        Mask value = entity;
        super.attachEntity(value);
        // With no session, both daoSession and maskDao become null and no exception is raised.
        value.daoSession = daoSession;
        value.maskDao = daoSession != null ? daoSession.maskDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final Mask readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, and each column is checked for NULL first, so nullable
        // columns come back as null rather than 0.
        Mask entity = new Mask(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)
        );
        return entity;
    }

    // The query is built once and each call runs on a copy for the current thread.
    public final List<Mask> findByUserProfileId(Long userProfileId) {
        // Locking on the DAO means two threads racing on the first call build and store just one
        // query.
        synchronized (this) {
            if (userProfileQuery == null) {
                QueryBuilder<Mask> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0 in the WHERE clause; the real id is set
                // on each call below.
                queryBuilder.where(Properties.userProfileId.eq((Object) null), new WhereCondition[0]);
                userProfileQuery = queryBuilder.build();
            }
        }
        Query<Mask> query = userProfileQuery.forCurrentThread();
        // Example: findByUserProfileId(7L) sets slot 0 to 7 and returns every Mask whose
        // USER_PROFILE_ID is 7, or an empty list if none match.
        query.setParameter(0, userProfileId);
        return query.list();
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Long getKey(Mask entity) {
        Mask unsyncedEntity = entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.rowKey;
        } else {
            return null;
        }
    }

    // Stores the row id assigned on insert as the entity's key.
    @Override
    public final Long updateKeyAfterInsert(Mask obj, long rowId) {
        Mask unsyncedEntity = obj;
        // rowId is the id SQLite assigned; for a new Mask with a null rowKey, this is the
        // AUTOINCREMENT value.
        unsyncedEntity.rowKey = rowId;
        return Long.valueOf(rowId);
    }

    /**
     * Refills an existing Mask from the cursor row with the same positional mapping as the
     * constructor-based readEntity, overwriting every field including rowKey.
     */
    @Override
    public final void readEntity(Cursor cursor, Mask entity, int offset) {
        entity.rowKey = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.ownerKey = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.type = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
        entity.code = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.width = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
        entity.height = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.pattern = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.colour = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
    }

    /**
     * Adapts the raw Android statement to the DatabaseStatement version above, so both paths share
     * one binding routine.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Mask entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * A Mask with a null rowKey counts as not yet stored.
     */
    @Override
    public final boolean hasKey(Mask entity) {
        return entity.rowKey != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
