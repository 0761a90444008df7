package com.dorvedor.mon.model.local;

import android.database.Cursor;

public class RMON_UserDao extends a.a.a.a_2 {
    public static final String TABLENAME = "RMON__USER";

    private MonDaoSession daoSession;

    public static class Properties {
        public static final a.a.a.f id = new a.a.a.f(0, String.class, "id", true, "ID");
        public static final a.a.a.f email = new a.a.a.f(1, String.class, "email", false, "EMAIL");
        public static final a.a.a.f password = new a.a.a.f(2, String.class, "password", false, "PASSWORD");
        public static final a.a.a.f accountIdentifier = new a.a.a.f(3, String.class, "accountIdentifier", false, "ACCOUNT_IDENTIFIER");
        public static final a.a.a.f profileId = new a.a.a.f(4, Long.class, "profileId", false, "PROFILE_ID");
    }


    public RMON_UserDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.a("CREATE TABLE " + constraint + "\"RMON__USER\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"EMAIL\" TEXT NOT NULL ," +
                "\"PASSWORD\" TEXT NOT NULL ," +
                "\"ACCOUNT_IDENTIFIER\" TEXT," +
                "\"PROFILE_ID\" INTEGER);");
    }

    public static void dropTable(a.a.a.a.b db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__USER\"";
        db.a(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void a(a.a.a.a.c stmt, Object obj) {
        UserAccount entity = (UserAccount) obj;

        stmt.c();

        String id = entity.username;
        stmt.a(1, id);

        String email = entity.displayName;
        stmt.a(2, email);

        String password = entity.email;
        stmt.a(3, password);

        String serverId = entity.password;
        if (serverId != null) {
            stmt.a(4, serverId);
        }

        Long profileId = entity.accountId;
        if (profileId != null) {
            stmt.a(5, profileId);
        }
    }

    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void b(Object entity) {
        UserAccount value = (UserAccount) entity;
        super.b(value);
        value.daoSession = daoSession;
        value.userDao = daoSession != null ? daoSession.userDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final Object a(Cursor cursor) {
        return cursor.getString(0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final Object b(Cursor cursor) {
        UserAccount entity = new UserAccount(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.isNull(3) ? null : cursor.getString(3),
                cursor.isNull(4) ? null : cursor.getLong(4)
        );
        return entity;
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final Object a(Object entity) {
        UserAccount unsyncedEntity = (UserAccount) entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.username;
        } else {
            return null;
        }
    }

    // The key is a text id, so the row id from the insert is not stored.
    @Override
    public final Object a(Object entity, long rowId) {
        UserAccount unsyncedEntity = (UserAccount) entity;
        return unsyncedEntity.username;
    }
}
