/*
 * Persists FgDevice entities in RMON__FGDEVICE, a ten-column table, through greenDAO. Columns map
 * to entity fields purely by position, and the SQL names differ from the field names. name goes to
 * FG_SW_VERSION, model to FG_UNIVERSAL_IDENTIFIER, serialNumber to FG_MAC_ADDRESS, firmware to
 * FG_SERIAL_NUMBER, hardware to FG_IDENTIFICATION_PROFILE, installedDate to
 * FG_LAST_SYNC_DATE_TIME, address to FG_THERAPY_RUN_METER, bluetoothAddress to
 * FG_UPGRADE_POST_CONDITION, and settingsKey to CAPABILITY_ID. bindValues writes in that order,
 * both readEntity methods read it back, and attachEntity links loaded devices to the session.
 */
package com.dorvedor.mon.model.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RMON_FGDeviceDao extends AbstractDao<FgDevice, Long> {

    public static final String TABLENAME = "RMON__FGDEVICE";
    /**
     * Kept so attachEntity can hand it to each loaded device. It may be null.
     */
    private MonDaoSession daoSession;

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each property ordinal equals the bind parameter position minus one. Queries built from
         * these properties use the SQL column names, so a query on fgMacAddress filters on the
         * value stored from serialNumber.
         */
        public final static Property fgSwVersion = new Property(1, String.class, "fgSwVersion", false, "FG_SW_VERSION");
        public final static Property fgUniversalIdentifier = new Property(2, String.class, "fgUniversalIdentifier", false, "FG_UNIVERSAL_IDENTIFIER");
        public final static Property fgMacAddress = new Property(3, String.class, "fgMacAddress", false, "FG_MAC_ADDRESS");
        public final static Property fgSerialNumber = new Property(4, String.class, "fgSerialNumber", false, "FG_SERIAL_NUMBER");
        public final static Property fgIdentificationProfile = new Property(5, String.class, "fgIdentificationProfile", false, "FG_IDENTIFICATION_PROFILE");
        public final static Property fgLastSyncDateTime = new Property(6, Date.class, "fgLastSyncDateTime", false, "FG_LAST_SYNC_DATE_TIME");
        public final static Property fgTherapyRunMeter = new Property(7, String.class, "fgTherapyRunMeter", false, "FG_THERAPY_RUN_METER");
        public final static Property fgUpgradePostCondition = new Property(8, String.class, "fgUpgradePostCondition", false, "FG_UPGRADE_POST_CONDITION");
        public final static Property capabilityId = new Property(9, Long.class, "capabilityId", false, "CAPABILITY_ID");
    }

    public RMON_FGDeviceDao(DaoConfig config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns 1 to 4 are NOT NULL, so name, model, serialNumber and firmware must all be set.
        // FG_MAC_ADDRESS is UNIQUE, so a plain insert of a second device with the same
        // serialNumber fails, while greenDAO's insertOrReplace replaces the existing row instead.
        db.execSQL("CREATE TABLE " + constraint + "\"RMON__FGDEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FG_SW_VERSION\" TEXT NOT NULL ," + // 1: fgSwVersion
                "\"FG_UNIVERSAL_IDENTIFIER\" TEXT NOT NULL ," + // 2: fgUniversalIdentifier
                "\"FG_MAC_ADDRESS\" TEXT NOT NULL UNIQUE ," + // 3: fgMacAddress
                "\"FG_SERIAL_NUMBER\" TEXT NOT NULL ," + // 4: fgSerialNumber
                "\"FG_IDENTIFICATION_PROFILE\" TEXT," + // 5: fgIdentificationProfile
                "\"FG_LAST_SYNC_DATE_TIME\" INTEGER," + // 6: fgLastSyncDateTime
                "\"FG_THERAPY_RUN_METER\" TEXT," + // 7: fgTherapyRunMeter
                "\"FG_UPGRADE_POST_CONDITION\" TEXT," + // 8: fgUpgradePostCondition
                "\"CAPABILITY_ID\" INTEGER);"); // 9: capabilityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"RMON__FGDEVICE\"");
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(FgDevice o) {
        FgDevice entity = o;
        return entity != null ? entity.rowKey : null;
    }

    @Override
    public final Long updateKeyAfterInsert(FgDevice entity, long rowId) {
        entity.rowKey = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, FgDevice o) {
        FgDevice entity = o;
        stmt.clearBindings();

        Long rowKey = entity.rowKey;
        // A null rowKey leaves _id NULL so SQLite assigns it. The clearBindings call above ensures
        // no earlier id lingers.
        if (rowKey != null) {
            stmt.bindLong(1, rowKey);
        }
        // The four required fields are bound without null checks, matching the NOT NULL columns.
        // Parameter 4 is the UNIQUE FG_MAC_ADDRESS column.
        stmt.bindString(2, entity.name);
        stmt.bindString(3, entity.model);
        stmt.bindString(4, entity.serialNumber);
        stmt.bindString(5, entity.firmware);

        String hardware = entity.hardware;
        if (hardware != null) {
            stmt.bindString(6, hardware);
        }
        
        Date installedDate = entity.installedDate;
        if (installedDate != null) {
            // Stored as epoch milliseconds. A null date becomes NULL rather than 0, so the reader
            // can tell the two apart.
            stmt.bindLong(7, installedDate.getTime());
        }
        
        String address = entity.address;
        if (address != null) {
            stmt.bindString(8, address);
        }

        String bluetoothAddress = entity.bluetoothAddress;
        if (bluetoothAddress != null) {
            stmt.bindString(9, bluetoothAddress);
        }

        Long deviceSettingsId = entity.settingsKey;
        if (deviceSettingsId != null) {
            // settingsKey lands in CAPABILITY_ID. The schema declares no foreign key there, so any
            // value is accepted.
            stmt.bindLong(10, deviceSettingsId);
        }
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public final FgDevice readEntity(Cursor cursor, int offset) {
        // Unlike the other DAOs here, this builds the entity with the no-argument constructor and
        // assigns fields one by one. The trailing comments give the column each field reads.
        FgDevice entity = new FgDevice();
        entity.rowKey = cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0); // id
        // Required columns are read without null checks. Nullable ones, from index 5 onward, fall
        // back to null.
        entity.name = cursor.getString(offset + 1); // FG_SW_VERSION
        entity.model = cursor.getString(offset + 2); // FG_UNIVERSAL_IDENTIFIER
        entity.serialNumber = cursor.getString(offset + 3); // FG_MAC_ADDRESS
        entity.firmware = cursor.getString(offset + 4); // FG_SERIAL_NUMBER
        entity.hardware = cursor.isNull(offset + 5)? null: cursor.getString(offset + 5); // FG_IDENTIFICATION_PROFILE
        entity.installedDate = cursor.isNull(offset + 6)? null: new java.util.Date(cursor.getLong(offset + 6)); // FG_LAST_SYNC_DATE_TIME
        entity.address = cursor.isNull(offset + 7)? null: cursor.getString(offset + 7); // FG_THERAPY_RUN_METER
        entity.bluetoothAddress = cursor.isNull(offset + 8)? null: cursor.getString(offset + 8); // FG_UPGRADE_POST_CONDITION
        entity.settingsKey = cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9); // CAPABILITY_ID
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(FgDevice o) {
        FgDevice entity = o;
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        // deviceDao points at the session's fgDeviceDao, or is null when there is no session.
        entity.deviceDao = daoSession != null ? daoSession.fgDeviceDao : null;
    }

    @Override
    public final void readEntity(Cursor cursor, FgDevice entity, int offset) {
        // On the refresh path, the positions must stay the same as in the readEntity above.
        entity.rowKey = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.getString(offset + 1);
        entity.model = cursor.getString(offset + 2);
        entity.serialNumber = cursor.getString(offset + 3);
        entity.firmware = cursor.getString(offset + 4);
        entity.hardware = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.installedDate = cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6));
        entity.address = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.bluetoothAddress = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.settingsKey = cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FgDevice entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public final boolean hasKey(FgDevice entity) {
        // greenDAO treats an entity with a null rowKey as having no row yet.
        return entity.rowKey != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO write the generated id into rowKey through updateKeyAfterInsert.
        return true;
    }
}
