/*
 * Stores FGCapabilities entities in the three-column RMON__FGCAPABILITIES table through greenDAO.
 * The entity's id maps to _id, therapyProfilesJson to PROFILES and featureProfilesJson to
 * FEATURES. Every column allows NULL, so each field is bound and read with a null check. greenDAO
 * writes the generated row id back through updateKeyAfterInsert.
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

/**
 * This class keeps no session reference and does not override attachEntity, so its entities get no
 * session attached.
 */
public class RMON_FGCapabilitiesDao extends AbstractDao<FGCapabilities, Long> {

    public static final String TABLENAME = "RMON__FGCAPABILITIES";

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The property names differ from the entity fields: profiles is held in
         * therapyProfilesJson and features in featureProfilesJson.
         */
        public final static Property profiles = new Property(1, String.class, "profiles", false, "PROFILES");
        public final static Property features = new Property(2, String.class, "features", false, "FEATURES");
    }


    public RMON_FGCapabilitiesDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__FGCAPABILITIES\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROFILES\" TEXT," + // 1: profiles
                "\"FEATURES\" TEXT);"); // 2: features
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"RMON__FGCAPABILITIES\"");
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(FGCapabilities o) {
        FGCapabilities entity = o;
        // A null entity yields a null key rather than an exception.
        return entity != null? entity.id: null;
    }

    @Override
    public final Long updateKeyAfterInsert(FGCapabilities entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, FGCapabilities o) {
        FGCapabilities entity = o;
        // Any of the three parameters may be skipped when null. Clearing first keeps values bound
        // for the previous entity from leaking into this row.
        stmt.clearBindings();
 
        Long id = entity.id;
        // A null id leaves _id NULL, so SQLite generates the id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String profiles = entity.therapyProfilesJson;
        if (profiles != null) {
            stmt.bindString(2, profiles);
        }
 
        String features = entity.featureProfilesJson;
        if (features != null) {
            stmt.bindString(3, features);
        }
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public final FGCapabilities readEntity(Cursor cursor, int offset) {
        // Every column is null-checked because the schema puts no NOT NULL constraint on any of
        // them. A NULL id gives an entity that hasKey reports as keyless.
        FGCapabilities entity = new FGCapabilities(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // profiles
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // features
        );
        return entity;
    }

    @Override
    public final void readEntity(Cursor cursor, FGCapabilities entity, int offset) {
        // Uses the same positions as the constructor form above, so the two must change together
        // when a column is added.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.therapyProfilesJson = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.featureProfilesJson = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FGCapabilities entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(FGCapabilities entity) {
        // greenDAO treats an entity with a null id as having no row yet.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO store the generated id into the entity after an insert.
        return true;
    }
}
