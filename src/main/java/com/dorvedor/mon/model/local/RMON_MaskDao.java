package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.List;

public class RMON_MaskDao extends a.a.a.a_2 {
    public static final String TABLENAME = "RMON__MASK";

    private a.a.a.d.f<Mask> userProfileQuery;
    private MonDaoSession daoSession;

    public static class Properties {
        public static final a.a.a.f id = new a.a.a.f(0, Long.class, "id", true, "_id");
        public static final a.a.a.f userProfileId = new a.a.a.f(1, Long.class, "userProfileId", false, "USER_PROFILE_ID");
        public static final a.a.a.f maskType = new a.a.a.f(2, String.class, "maskType", false, "MASK_TYPE");
        public static final a.a.a.f maskTypeId = new a.a.a.f(3, Integer.class, "maskTypeId", false, "MASK_TYPE_ID");
        public static final a.a.a.f maskModel = new a.a.a.f(4, String.class, "maskModel", false, "MASK_MODEL");
        public static final a.a.a.f maskModelTypeId = new a.a.a.f(5, Integer.class, "maskModelTypeId", false, "MASK_MODEL_TYPE_ID");
        public static final a.a.a.f manufacturerId = new a.a.a.f(6, Integer.class, "manufacturerId", false, "MANUFACTURER_ID");
        public static final a.a.a.f manufacturerName = new a.a.a.f(7, String.class, "manufacturerName", false, "MANUFACTURER_NAME");
        public static final a.a.a.f maskImage = new a.a.a.f(8, String.class, "maskImage", false, "MASK_IMAGE");
    }


    public RMON_MaskDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"RMON__MASK\" (" +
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

    public static void dropTable(a.a.a.a.b db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__MASK\"";
        db.a(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void a(a.a.a.a.c stmt, Object obj) {
        Mask entity = (Mask) obj;

        stmt.c();

        Long id = entity.rowKey;
        if (id != null) {
            stmt.a(1, id);
        }

        Long userProfileId = entity.ownerKey;
        if (userProfileId != null) {
            stmt.a(2, userProfileId);
        }

        String maskType = entity.name;
        if (maskType != null) {
            stmt.a(3, maskType);
        }

        Integer maskTypeId = entity.type;
        if (maskTypeId != null) {
            stmt.a(4, maskTypeId);
        }

        String maskModel = entity.code;
        if (maskModel != null) {
            stmt.a(5, maskModel);
        }

        Integer maskModelTypeId = entity.width;
        if (maskModelTypeId != null) {
            stmt.a(6, maskModelTypeId);
        }

        Integer maskManufacturerId = entity.height;
        if (maskManufacturerId != null) {
            stmt.a(7, maskManufacturerId);
        }

        String maskManufacturerName = entity.pattern;
        if (maskManufacturerName != null) {
            stmt.a(8, maskManufacturerName);
        }

        String maskImage = entity.colour;
        if (maskImage != null) {
            stmt.a(9, maskImage);
        }
    }


    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void b(Object entity) {
        Mask value = (Mask) entity;
        super.b(value);
        value.daoSession = daoSession;
        value.maskDao = daoSession != null ? daoSession.maskDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final Object b(Cursor cursor) {
        Mask entity = new Mask(
                cursor.isNull(0) ? null : cursor.getLong(0),
                cursor.isNull(1) ? null : cursor.getLong(1),
                cursor.isNull(2) ? null : cursor.getString(2),
                cursor.isNull(3) ? null : cursor.getInt(3),
                cursor.isNull(4) ? null : cursor.getString(4),
                cursor.isNull(5) ? null : cursor.getInt(5),
                cursor.isNull(6) ? null : cursor.getInt(6),
                cursor.isNull(7) ? null : cursor.getString(7),
                cursor.isNull(8) ? null : cursor.getString(8)
        );
        return entity;
    }

    // The query is built once and each call runs on a copy for the current thread.
    public final List<Mask> findByUserProfileId(Long userProfileId) {
        synchronized (this) {
            if (userProfileQuery == null) {
                a.a.a.d.g queryBuilder = a.a.a.d.g.a(this);
                queryBuilder.a(Properties.userProfileId.a((Object) null), new a.a.a.d.i[0]);
                userProfileQuery = queryBuilder.a();
            }
        }
        a.a.a.d.f<Mask> query = userProfileQuery.b();
        query.c(0, userProfileId);
        return query.c();
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Object a(Object entity) {
        Mask unsyncedEntity = (Mask) entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.rowKey;
        } else {
            return null;
        }
    }

    // Stores the row id assigned on insert as the entity's key.
    @Override
    public final Object a(Object obj, long rowId) {
        Mask unsyncedEntity = (Mask) obj;
        unsyncedEntity.rowKey = rowId;
        return Long.valueOf(rowId);
    }
}
