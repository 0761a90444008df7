/*
 * Records a snapshot of a device's settings as JSON with the time it changed, linked to its
 * FgDevice by deviceKey. parseSettings turns the stored JSON back into a SettingsResponse through
 * GsonFactory. loadDevice resolves the device lazily, reloading from daoSession.fgDeviceDao
 * whenever deviceKey differs from deviceCacheKey. equals and hashCode call loadDevice, so they may
 * read the database and can throw DaoException on a detached instance with a stale cache.
 */
package com.dorvedor.mon.model.local;

import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.Date;

public class SettingsHistory {

    Long rowKey;

    public Date changedAt;
    public String settingsJson;

    public FgDevice device;
    public Long deviceKey;

    /** Used to resolve relations */
    transient MonDaoSession daoSession;

    transient RMON_FGSettingsHistoryDao settingsHistoryDao;

    /**
     * Key the device field was last loaded for; it is compared with deviceKey on each loadDevice
     * call.
     */
    public Long deviceCacheKey;

    public SettingsHistory() {
    }

    /**
     * The device cache is left empty, so the first loadDevice call queries the DAO.
     */
    public SettingsHistory(Long rowKey, Date changedAt, String settingsJson, Long deviceKey) {
        this.rowKey = rowKey;
        this.changedAt = changedAt;
        this.settingsJson = settingsJson;
        this.deviceKey = deviceKey;
    }

    /**
     * Null and empty JSON both yield null without parsing. Any other text goes to Gson, whose
     * parse errors propagate to the caller.
     */
    public final SettingsResponse parseSettings() {
        String json = settingsJson;
        if (json == null || json.isEmpty()) return null;
        return GsonFactory.createGson()
                .fromJson(json, SettingsResponse.class);
    }

    private FgDevice loadDevice() {
        Long key = this.deviceKey;
        // A null deviceCacheKey always triggers a load, even when deviceKey is null.
        if (deviceCacheKey == null || !deviceCacheKey.equals(key)) {
            if (daoSession == null) {
                throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
            }
            FgDevice deviceNew = daoSession.fgDeviceDao.load(key);
            // device and deviceCacheKey are set together under the lock, so they stay matched.
            synchronized (this) {
                device = deviceNew;
                deviceCacheKey = key;
            }
        }
        return device;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SettingsHistory)) {
            return false;
        }
        SettingsHistory otherHistory = (SettingsHistory) other;
        Object thisRowKey = this.rowKey;
        Object otherRowKey = otherHistory.rowKey;
        if (thisRowKey == null ? otherRowKey != null : !thisRowKey.equals(otherRowKey)) {
            return false;
        }
        Object thisChangedAt = this.changedAt;
        Object otherChangedAt = otherHistory.changedAt;
        if (thisChangedAt == null ? otherChangedAt != null : !thisChangedAt.equals(otherChangedAt)) {
            return false;
        }
        Object thisSettings = this.settingsJson;
        Object otherSettings = otherHistory.settingsJson;
        if (thisSettings == null ? otherSettings != null : !thisSettings.equals(otherSettings)) {
            return false;
        }
        Object thisDeviceKey = this.deviceKey;
        Object otherDeviceKey = otherHistory.deviceKey;
        if (thisDeviceKey == null ? otherDeviceKey != null : !thisDeviceKey.equals(otherDeviceKey)) {
            return false;
        }
        // Resolving the device here can query the database for both instances.
        Object thisDevice = this.loadDevice();
        Object otherDevice = otherHistory.loadDevice();
        if (thisDevice == null ? otherDevice != null : !thisDevice.equals(otherDevice)) {
            return false;
        }
        Object thisDeviceCacheKey = this.deviceCacheKey;
        Object otherDeviceCacheKey = otherHistory.deviceCacheKey;
        if (thisDeviceCacheKey == null ? otherDeviceCacheKey != null : !thisDeviceCacheKey.equals(otherDeviceCacheKey)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        Object $rowKey = this.rowKey;
        result = (result * prime) + ($rowKey == null ? 0 : $rowKey.hashCode());
        Object $changedAt = this.changedAt;
        result = (result * prime) + ($changedAt == null ? 0 : $changedAt.hashCode());
        Object $settings = this.settingsJson;
        result = (result * prime) + ($settings == null ? 0 : $settings.hashCode());
        Object $deviceKey = this.deviceKey;
        result = (result * prime) + ($deviceKey == null ? 0 : $deviceKey.hashCode());
        Object $device = this.loadDevice();
        result = (result * prime) + ($device == null ? 0 : $device.hashCode());
        Object $deviceCacheKey = this.deviceCacheKey;
        result = (result * prime) + ($deviceCacheKey == null ? 0 : $deviceCacheKey.hashCode());
        return result;
    }
}
