package com.dorvedor.mon.model.local;

import android.database.Cursor;

import java.util.Date;

/**
 * Entity field names do not match the column names. The bind and read steps below hold the actual
 * mapping, and both must change together.
 */
public class RMON_FGDeviceDao extends a.a.a.a_2 {

    public static final String TABLENAME = "RMON__FGDEVICE";
    private MonDaoSession daoSession;

    public static class Properties {
        public final static a.a.a.f id = new a.a.a.f(0, Long.class, "id", true, "_id");
        public final static a.a.a.f fgSwVersion = new a.a.a.f(1, String.class, "fgSwVersion", false, "FG_SW_VERSION");
        public final static a.a.a.f fgUniversalIdentifier = new a.a.a.f(2, String.class, "fgUniversalIdentifier", false, "FG_UNIVERSAL_IDENTIFIER");
        public final static a.a.a.f fgMacAddress = new a.a.a.f(3, String.class, "fgMacAddress", false, "FG_MAC_ADDRESS");
        public final static a.a.a.f fgSerialNumber = new a.a.a.f(4, String.class, "fgSerialNumber", false, "FG_SERIAL_NUMBER");
        public final static a.a.a.f fgIdentificationProfile = new a.a.a.f(5, String.class, "fgIdentificationProfile", false, "FG_IDENTIFICATION_PROFILE");
        public final static a.a.a.f fgLastSyncDateTime = new a.a.a.f(6, Date.class, "fgLastSyncDateTime", false, "FG_LAST_SYNC_DATE_TIME");
        public final static a.a.a.f fgTherapyRunMeter = new a.a.a.f(7, String.class, "fgTherapyRunMeter", false, "FG_THERAPY_RUN_METER");
        public final static a.a.a.f fgUpgradePostCondition = new a.a.a.f(8, String.class, "fgUpgradePostCondition", false, "FG_UPGRADE_POST_CONDITION");
        public final static a.a.a.f capabilityId = new a.a.a.f(9, Long.class, "capabilityId", false, "CAPABILITY_ID");
    }

    public RMON_FGDeviceDao(a.a.a.c.a_2 config, MonDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(a.a.a.a.b db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns 1 to 4 are NOT NULL, and FG_MAC_ADDRESS is also UNIQUE.
        db.a("CREATE TABLE " + constraint + "\"RMON__FGDEVICE\" (" +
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
    public static void dropTable(a.a.a.a.b db) {
        db.a("DROP TABLE IF EXISTS \"RMON__FGDEVICE\"");
    }

    /** @inheritdoc */
    @Override
    public final Object a(Object o) {
        FgDevice entity = (FgDevice) o;
        return entity != null ? entity.rowKey : null;
    }

    @Override
    public final Object a(Object entity, long rowId) {
        ((FgDevice)entity).rowKey = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void a(a.a.a.a.c stmt, Object o) {
        FgDevice entity = (FgDevice) o;
        stmt.c();

        Long rowKey = entity.rowKey;
        if (rowKey != null) {
            stmt.a(1, rowKey);
        }
        // Values are stored by position, not by name. name goes to FG_SW_VERSION, model to
        // FG_UNIVERSAL_IDENTIFIER, serialNumber to FG_MAC_ADDRESS and firmware to
        // FG_SERIAL_NUMBER. These four are bound without null checks into NOT NULL columns.
        // Because FG_MAC_ADDRESS is UNIQUE, two devices with the same serialNumber conflict.
        stmt.a(2, entity.name);
        stmt.a(3, entity.model);
        stmt.a(4, entity.serialNumber);
        stmt.a(5, entity.firmware);

        String hardware = entity.hardware;
        if (hardware != null) {
            stmt.a(6, hardware);
        }
        
        // installedDate is stored in FG_LAST_SYNC_DATE_TIME as epoch milliseconds. A null leaves
        // the column NULL.
        Date installedDate = entity.installedDate;
        if (installedDate != null) {
            stmt.a(7, installedDate.getTime());
        }
        
        // address goes to FG_THERAPY_RUN_METER and bluetoothAddress to FG_UPGRADE_POST_CONDITION.
        String address = entity.address;
        if (address != null) {
            stmt.a(8, address);
        }

        String bluetoothAddress = entity.bluetoothAddress;
        if (bluetoothAddress != null) {
            stmt.a(9, bluetoothAddress);
        }

        // settingsKey is stored in CAPABILITY_ID at position 10, which is ordinal 9.
        Long deviceSettingsId = entity.settingsKey;
        if (deviceSettingsId != null) {
            stmt.a(10, deviceSettingsId);
        }
    }

    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    public final Object b(Cursor cursor) {
        // The reads use the same ordinal-to-field mapping as the binds. A change on one side must
        // be made on the other.
        FgDevice entity = new FgDevice();
        entity.rowKey = cursor.isNull(0) ? null: cursor.getLong(0); // id
        entity.name = cursor.getString(1); // FG_SW_VERSION
        entity.model = cursor.getString(2); // FG_UNIVERSAL_IDENTIFIER
        entity.serialNumber = cursor.getString(3); // FG_MAC_ADDRESS
        entity.firmware = cursor.getString(4); // FG_SERIAL_NUMBER
        entity.hardware = cursor.isNull(5)? null: cursor.getString(5); // FG_IDENTIFICATION_PROFILE
        entity.installedDate = cursor.isNull(6)? null: new java.util.Date(cursor.getLong(6)); // FG_LAST_SYNC_DATE_TIME
        entity.address = cursor.isNull(7)? null: cursor.getString(7); // FG_THERAPY_RUN_METER
        entity.bluetoothAddress = cursor.isNull(8)? null: cursor.getString(8); // FG_UPGRADE_POST_CONDITION
        entity.settingsKey = cursor.isNull(9) ? null : cursor.getLong(9); // CAPABILITY_ID
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void b(Object o) {
        FgDevice entity = (FgDevice) o;
        super.b(entity);
        entity.daoSession = daoSession;
        // Without a session the entity gets no dao reference.
        entity.fgDeviceDao = daoSession != null ? daoSession.fgDeviceDao : null;
    }

}
