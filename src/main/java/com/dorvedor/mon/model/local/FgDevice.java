/*
 * Describes a paired device with identity, hardware details and addresses, plus a lazily loaded
 * link to its FGCapabilities settings row. loadSettings reads settingsKey and compares it with
 * cachedSettingsKey. It loads from daoSession.fgCapabilitiesDao only on a mismatch, so changing
 * settingsKey makes the next call fetch the new row. update writes the current fields back through
 * deviceDao, which must have been set. Equality covers every descriptive field and the settings
 * cache, but not rowKey.
 */
package com.dorvedor.mon.model.local;

import java.util.Date;

public class FgDevice {    

    public Long rowKey;

    public String serialNumber;

    /**
     * Last settings object loaded by loadSettings; it is only current when cachedSettingsKey
     * equals settingsKey.
     */
    public FGCapabilities cachedSettings;
    public Long settingsKey;

    public String name;
    public String model;
    public String firmware;
    public String hardware;
    public Date installedDate;
    public String address;
    public String bluetoothAddress;

    transient MonDaoSession daoSession;

    /**
     * Key cachedSettings was loaded for; it is compared with settingsKey to decide whether to
     * reload.
     */
    public Long cachedSettingsKey;
    
    /**
     * The protected no-argument constructor leaves every field null.
     */
    protected FgDevice() {
    }
    
    public FgDevice(String serialNumber) {
        this.serialNumber = serialNumber;
    }    

    /**
     * Throws DaoException instead of writing when deviceDao was never set.
     */
    public final void update() {
        if (deviceDao == null) {
            throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
        }
        deviceDao.update(this);
    }

    public final FGCapabilities loadSettings() {
        Long key = this.settingsKey;
        // A null cache key is treated as stale, so the first call always loads, even when
        // settingsKey is null.
        if (cachedSettingsKey == null || !cachedSettingsKey.equals(key)) {
            if (daoSession == null) {
                throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
            }
            FGCapabilities cachedSettingsNew = daoSession.fgCapabilitiesDao
                    .load(key);
            // Both fields change together under the lock, so the cached object and its key stay
            // paired.
            synchronized (this) {
                cachedSettings = cachedSettingsNew;
                cachedSettingsKey = key;
            }
        }
        return cachedSettings;
    }

    /**
     * rowKey is not compared, so a stored device and an unsaved copy with the same field values
     * are equal. The cached settings fields are read directly without loading, so a device that
     * has called loadSettings can differ from an otherwise identical one that has not.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FgDevice)) {
            return false;
        }
        FgDevice otherDevice = (FgDevice) other;
        Object thisName = this.name;
        Object otherName = otherDevice.name;
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        Object thisModel = this.model;
        Object otherModel = otherDevice.model;
        if (thisModel == null ? otherModel != null : !thisModel.equals(otherModel)) {
            return false;
        }
        Object thisSerialNumber = this.serialNumber;
        Object otherSerialNumber = otherDevice.serialNumber;
        if (thisSerialNumber == null ? otherSerialNumber != null : !thisSerialNumber.equals(otherSerialNumber)) {
            return false;
        }
        Object thisFirmware = this.firmware;
        Object otherFirmware = otherDevice.firmware;
        if (thisFirmware == null ? otherFirmware != null : !thisFirmware.equals(otherFirmware)) {
            return false;
        }
        Object thisHardware = this.hardware;
        Object otherHardware = otherDevice.hardware;
        if (thisHardware == null ? otherHardware != null : !thisHardware.equals(otherHardware)) {
            return false;
        }
        Object thisInstalledDate = this.installedDate;
        Object otherInstalledDate = otherDevice.installedDate;
        if (thisInstalledDate == null ? otherInstalledDate != null : !thisInstalledDate.equals(otherInstalledDate)) {
            return false;
        }
        Object thisAddress = this.address;
        Object otherAddress = otherDevice.address;
        if (thisAddress == null ? otherAddress != null : !thisAddress.equals(otherAddress)) {
            return false;
        }
        Object thisBluetoothAddress = this.bluetoothAddress;
        Object otherBluetoothAddress = otherDevice.bluetoothAddress;
        if (thisBluetoothAddress == null ? otherBluetoothAddress != null : !thisBluetoothAddress.equals(otherBluetoothAddress)) {
            return false;
        }
        Object thisSettingsKey = this.settingsKey;
        Object otherSettingsKey = otherDevice.settingsKey;
        if (thisSettingsKey == null ? otherSettingsKey != null : !thisSettingsKey.equals(otherSettingsKey)) {
            return false;
        }
        Object thisSettings = this.cachedSettings;
        Object otherSettings = otherDevice.cachedSettings;
        if (thisSettings == null ? otherSettings != null : !thisSettings.equals(otherSettings)) {
            return false;
        }
        Object thisCachedSettingsKey = this.cachedSettingsKey;
        Object otherCachedSettingsKey = otherDevice.cachedSettingsKey;
        if (thisCachedSettingsKey == null ? otherCachedSettingsKey != null : !thisCachedSettingsKey.equals(otherCachedSettingsKey)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals in the same order, with each null contributing 0, so
        // equal devices get equal hashes.
        final int prime = 59;
        int result = 1;
        Object $name = this.name;
        result = (result * prime) + ($name == null ? 0 : $name.hashCode());
        Object $model = this.model;
        result = (result * prime) + ($model == null ? 0 : $model.hashCode());
        Object $serialNumber = this.serialNumber;
        result = (result * prime) + ($serialNumber == null ? 0 : $serialNumber.hashCode());
        Object $firmware = this.firmware;
        result = (result * prime) + ($firmware == null ? 0 : $firmware.hashCode());
        Object $hardware = this.hardware;
        result = (result * prime) + ($hardware == null ? 0 : $hardware.hashCode());
        Object $installedDate = this.installedDate;
        result = (result * prime) + ($installedDate == null ? 0 : $installedDate.hashCode());
        Object $address = this.address;
        result = (result * prime) + ($address == null ? 0 : $address.hashCode());
        Object $bluetoothAddress = this.bluetoothAddress;
        result = (result * prime) + ($bluetoothAddress == null ? 0 : $bluetoothAddress.hashCode());
        Object $settingsKey = this.settingsKey;
        result = (result * prime) + ($settingsKey == null ? 0 : $settingsKey.hashCode());
        Object $settings = this.cachedSettings;
        result = (result * prime) + ($settings == null ? 0 : $settings.hashCode());
        Object $cachedSettingsKey = this.cachedSettingsKey;
        result = (result * prime) + ($cachedSettingsKey == null ? 0 : $cachedSettingsKey.hashCode());
        return result;
    }

    /** Used for active entity operations. */
    transient RMON_FGDeviceDao deviceDao;

}
