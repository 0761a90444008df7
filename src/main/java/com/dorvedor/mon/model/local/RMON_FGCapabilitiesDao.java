package com.dorvedor.mon.model.local;

import android.database.Cursor;

/**
 * This class keeps no session reference and does not override b(Object), so its entities get no
 * session attached.
 */
public class RMON_FGCapabilitiesDao extends a.a.a.a_2 {

    public static final String TABLENAME = "RMON__FGCAPABILITIES";

    public static class Properties {
        public final static a.a.a.f id = new a.a.a.f(0, Long.class, "id", true, "_id");
        public final static a.a.a.f profiles = new a.a.a.f(1, String.class, "profiles", false, "PROFILES");
        public final static a.a.a.f features = new a.a.a.f(2, String.class, "features", false, "FEATURES");
    }


    public RMON_FGCapabilitiesDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both data columns are nullable TEXT. Only _id is constrained.
        db.a("CREATE TABLE " + constraint + "\"RMON__FGCAPABILITIES\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROFILES\" TEXT," + // 1: profiles
                "\"FEATURES\" TEXT);"); // 2: features
    }

    /** Drops the underlying database table. */
    public static void dropTable(a.a.a.a.b db) {
        db.a("DROP TABLE IF EXISTS \"RMON__FGCAPABILITIES\"");
    }

    /** @inheritdoc */
    @Override
    public final Object a(Object o) {
        FGCapabilities entity = (FGCapabilities) o;
        return entity != null? entity.id: null;
    }

    @Override
    public final Object a(Object entity, long rowId) {
        ((FGCapabilities)entity).id = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void a(a.a.a.a.c stmt, Object o) {
        FGCapabilities entity = (FGCapabilities) o;
        stmt.c();
 
        // Every field is optional, and a null leaves its position unset, which gives a NULL
        // column. Each position is the ordinal plus one.
        Long id = entity.id;
        if (id != null) {
            stmt.a(1, id);
        }
 
        String profiles = entity.profiles;
        if (profiles != null) {
            stmt.a(2, profiles);
        }
 
        String features = entity.features;
        if (features != null) {
            stmt.a(3, features);
        }
    }

    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /** @inheritdoc */
    @Override
    public final Object b(Cursor cursor) {
        // Each column is checked for NULL, matching the optional binds above.
        FGCapabilities entity = new FGCapabilities(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // profiles
            cursor.isNull(2) ? null : cursor.getString(2) // features
        );
        return entity;
    }
     

}
