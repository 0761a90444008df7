/*
 * Maps UserAccount objects to RMON__USER, which is keyed by a text ID rather than a row number.
 * bindValues writes five slots, and both readEntity overloads read the same five columns at offset
 * + 0 to + 4: username to ID, displayName to EMAIL, email to PASSWORD, password to
 * ACCOUNT_IDENTIFIER and accountId to PROFILE_ID. The first three are NOT NULL and are bound or
 * read without null checks, while the last two may be null.
 */
package com.dorvedor.mon.model.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RMON_UserDao extends AbstractDao<UserAccount, String> {
    public static final String TABLENAME = "RMON__USER";

    /**
     * Given to each loaded UserAccount in attachEntity.
     */
    private MonDaoSession daoSession;

    public static class Properties {
        public static final Property id = new Property(0, String.class, "id", true, "ID");
        public static final Property email = new Property(1, String.class, "email", false, "EMAIL");
        public static final Property password = new Property(2, String.class, "password", false, "PASSWORD");
        public static final Property accountIdentifier = new Property(3, String.class, "accountIdentifier", false, "ACCOUNT_IDENTIFIER");
        public static final Property profileId = new Property(4, Long.class, "profileId", false, "PROFILE_ID");
    }


    public RMON_UserDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__USER\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"EMAIL\" TEXT NOT NULL ," +
                "\"PASSWORD\" TEXT NOT NULL ," +
                "\"ACCOUNT_IDENTIFIER\" TEXT," +
                "\"PROFILE_ID\" INTEGER);");
    }

    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"RMON__USER\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to the insert statement; null values are left unbound.
    @Override
    public final void bindValues(DatabaseStatement stmt, UserAccount obj) {
        UserAccount entity = obj;

        // Clearing keeps a skipped password or accountId as NULL rather than a value left from an
        // earlier row.
        stmt.clearBindings();

        String id = entity.username;
        // username, displayName and email are bound without null checks, matching their NOT NULL
        // columns, so all three must be set before an insert.
        stmt.bindString(1, id);

        String email = entity.displayName;
        stmt.bindString(2, email);

        String password = entity.email;
        stmt.bindString(3, password);

        String serverId = entity.password;
        if (serverId != null) {
            stmt.bindString(4, serverId);
        }

        Long profileId = entity.accountId;
        if (profileId != null) {
            stmt.bindLong(5, profileId);
        }
    }

    // Attaches the session and this DAO to a loaded entity.
    @Override
    public final void attachEntity(UserAccount entity) {
        UserAccount value = entity;
        super.attachEntity(value);
        value.daoSession = daoSession;
        // userDao is null when the DAO has no session.
        value.userDao = daoSession != null ? daoSession.userDao : null;
    }

    // Reads the primary key from the cursor.
    @Override
    public final String readKey(Cursor cursor, int offset) {
        // The key is read as text with no NULL check, because ID is NOT NULL.
        return cursor.getString(offset + 0);
    }

    // Builds an entity from the cursor's current row.
    @Override
    public final UserAccount readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order; only ACCOUNT_IDENTIFIER and PROFILE_ID are
        // checked for NULL.
        UserAccount entity = new UserAccount(
                cursor.getString(offset + 0),
                cursor.getString(offset + 1),
                cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4)
        );
        return entity;
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public final String getKey(UserAccount entity) {
        UserAccount unsyncedEntity = entity;
        if (unsyncedEntity != null) {
            return unsyncedEntity.username;
        } else {
            return null;
        }
    }

    // The key is a text id, so the row id from the insert is not stored.
    @Override
    public final String updateKeyAfterInsert(UserAccount entity, long rowId) {
        UserAccount unsyncedEntity = entity;
        return unsyncedEntity.username;
    }

    /**
     * Refills an existing UserAccount with the same column mapping as the constructor-based read.
     */
    @Override
    public final void readEntity(Cursor cursor, UserAccount entity, int offset) {
        entity.username = cursor.getString(offset + 0);
        entity.displayName = cursor.getString(offset + 1);
        entity.email = cursor.getString(offset + 2);
        entity.password = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.accountId = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAccount entity) {
        // Wraps the Android statement so both bind paths share one routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(UserAccount entity) {
        // The key is never treated as absent, so this check throws; callers must not use hasKey
        // for accounts.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows stored accounts to be updated through this DAO.
        return true;
    }
}
