/*
 * Holds one synced value per device with the time it was recorded. A caller can replace the value
 * only with a strictly newer one, and the change is persisted through the session's
 * dataSyncDatesDao. The device relation is loaded lazily by loadDevice, which caches the FgDevice
 * together with the key it was loaded for and reloads whenever deviceKey changes. equals and
 * hashCode both go through loadDevice, so comparing or hashing an instance can read the database.
 * Unless the cache already matches deviceKey, daoSession must be set.
 */
package com.dorvedor.mon.model.local;

import org.greenrobot.greendao.DaoException;

import com.dorvedor.mon.model.json.DataSyncDates;

import java.util.Date;

public class DataSyncDate {

    Long rowKey;

    private FgDevice device;
    Long deviceKey;
    public String syncValue;
    public Date syncTime;

    /** Used to resolve relations */
    transient MonDaoSession daoSession;

    transient RMON_DataSyncDatesDao dataSyncDatesDao;

    public DataSyncDate() {
    }

    public DataSyncDate(Long rowKey, Long deviceKey, String syncValue, Date syncTime) {
        this.rowKey = rowKey;
        this.deviceKey = deviceKey;
        this.syncValue = syncValue;
        this.syncTime = syncTime;
    }

    /**
     * Key the cached device was loaded for; a null value or a mismatch with deviceKey forces a
     * reload.
     */
    private Long deviceKeyCache;

    /** To-one relationship, resolved on first access. */
    private FgDevice loadDevice() {
        Long key = this.deviceKey;
        // A null cache counts as a miss even when deviceKey is also null, so a new instance always
        // tries one load.
        if (deviceKeyCache == null || !deviceKeyCache.equals(key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FgDevice deviceNew = daoSession.fgDeviceDao.load(key);
            // The device and its key are written together under the lock, so another thread never
            // sees a device paired with a different key.
            synchronized (this) {
                device = deviceNew;
                deviceKeyCache = key;
            }
        }
        return device;
    }
    /**
     * rowKey stays null here. syncTime starts at DataSyncDates.getEarliestAllowedTimeForNow(), so
     * updateValue then accepts only times later than that.
     */
    public DataSyncDate(Long deviceKey, String syncValue) {
        this.deviceKey = deviceKey;
        this.syncValue = syncValue;
        this.syncTime = DataSyncDates.getEarliestAllowedTimeForNow().toDate();
    }

    public final void updateValue(MonDaoSession monDaoSession, String newValue, Date newTime) {
        // Only a strictly later time is accepted: an equal timestamp leaves the stored value
        // unchanged and skips the database write. For example, with 1000 ms stored, a new 1000 ms
        // does nothing, while 1001 ms updates and saves.
        if (this.syncTime.getTime() < newTime.getTime()) {
            this.syncValue = newValue;
            this.syncTime = newTime;
            monDaoSession.dataSyncDatesDao.update(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof DataSyncDate))
            return false;
        final DataSyncDate other2 = (DataSyncDate) other;
        final Object this$rowKey = this.rowKey;
        final Object other$rowKey = other2.rowKey;
        if (this$rowKey == null ? other$rowKey != null : !this$rowKey.equals(other$rowKey))
            return false;
        final Object this$deviceKey = this.deviceKey;
        final Object other$deviceKey = other2.deviceKey;
        if (this$deviceKey == null ? other$deviceKey != null : !this$deviceKey.equals(other$deviceKey))
            return false;
        final Object this$syncValue = this.syncValue;
        final Object other$syncValue = other2.syncValue;
        if (this$syncValue == null ? other$syncValue != null : !this$syncValue.equals(other$syncValue))
            return false;
        final Object this$syncTime = this.syncTime;
        final Object other$syncTime = other2.syncTime;
        if (this$syncTime == null ? other$syncTime != null : !this$syncTime.equals(other$syncTime))
            return false;
        // Loading here can throw DaoException on a detached instance whose cached key does not
        // match deviceKey.
        final Object this$device = this.loadDevice();
        final Object other$device = other2.loadDevice();
        if (this$device == null ? other$device != null : !this$device.equals(other$device))
            return false;
        final Object this$deviceKeyCache = this.deviceKeyCache;
        final Object other$deviceKeyCache = other2.deviceKeyCache;
        if (this$deviceKeyCache == null ? other$deviceKeyCache != null : !this$deviceKeyCache.equals(other$deviceKeyCache))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $rowKey = this.rowKey;
        result = result * PRIME + ($rowKey == null ? 0 : $rowKey.hashCode());
        final Object $deviceKey = this.deviceKey;
        result = result * PRIME + ($deviceKey == null ? 0 : $deviceKey.hashCode());
        final Object $syncValue = this.syncValue;
        result = result * PRIME + ($syncValue == null ? 0 : $syncValue.hashCode());
        final Object $syncTime = this.syncTime;
        result = result * PRIME + ($syncTime == null ? 0 : $syncTime.hashCode());
        final Object $device = this.loadDevice();
        result = result * PRIME + ($device == null ? 0 : $device.hashCode());
        final Object $deviceKeyCache = this.deviceKeyCache;
        result = result * PRIME + ($deviceKeyCache == null ? 0 : $deviceKeyCache.hashCode());
        return result;
    }
}
