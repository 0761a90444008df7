/*
 * Holds a person's profile data together with two related records loaded through daoSession: a
 * ProfileSettings chosen by settingsKey and a list of Mask rows found by profileKey. The settings
 * cache is tied to the key it was loaded for, so it refreshes when settingsKey changes. The mask
 * list is fetched once and then kept. equals and hashCode cover every field, including both
 * caches, so a profile compares differently before and after they are loaded.
 * UserAccount.getProfile loads instances by profileKey, and UserAccount.setProfile reads that key.
 */
package com.dorvedor.mon.model.local;

import org.greenrobot.greendao.DaoException;

import java.util.Date;
import java.util.List;

public class UserProfile {
    /**
     * masks stays null until getMasks stores a lookup result; once non-null, this class never
     * replaces it.
     */
    private List<Mask> masks;
    public String firstName;
    /**
     * ageYears and weightKg are primitive ints, so they default to 0 and are compared with ==. The
     * boxed numbers can be null, and null matches only null.
     */
    int ageYears;
    public Date birthDate;
    int weightKg;
    String country;
    Boolean active;
    String phone;
    public String lastName;
    Integer level;
    Integer heightCm;
    Integer zone;
    Integer sizeCode;
    /**
     * This is the key that getMasks queries by and that UserAccount.setProfile copies into the
     * account's accountId.
     */
    Long profileKey;
    /**
     * Records the settingsKey for which settings was last loaded; getSettings compares the two to
     * decide whether to reload.
     */
    private Long settingsId;
    /**
     * Identifies the wanted ProfileSettings row, so changing it makes the next getSettings call
     * fetch again.
     */
    Long settingsKey;
    String notes;
    Integer maxItems;
    public Date lastUpdated;
    public String address;
    private ProfileSettings settings;
    /**
     * These fields are transient and neither constructor sets them; every lazy load requires
     * daoSession.
     */
    transient MonDaoSession daoSession;
    transient RMON_UserProfileDao profileDao;

    public UserProfile() {
    }

    /**
     * Leaves settings and masks unset. They are fetched on first use, which needs daoSession.
     */
    public UserProfile(Long profileKey, String firstName, String lastName, Date birthDate, String phone, String address, Integer heightCm, int weightKg, int ageYears, Integer sizeCode, Boolean active, Integer level, String notes, Integer maxItems, Date lastUpdated, Integer zone, String country, Long settingsKey) {
        this.profileKey = profileKey;
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthDate = birthDate;
        this.phone = phone;
        this.address = address;
        this.heightCm = heightCm;
        this.weightKg = weightKg;
        this.ageYears = ageYears;
        this.sizeCode = sizeCode;
        this.active = active;
        this.level = level;
        this.notes = notes;
        this.maxItems = maxItems;
        this.lastUpdated = lastUpdated;
        this.zone = zone;
        this.country = country;
        this.settingsKey = settingsKey;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof UserProfile)) {
            return false;
        }
        UserProfile other = (UserProfile) object;
        Long profileKey = this.profileKey;
        Long otherProfileKey = other.profileKey;
        // Each nullable field uses the same test: if both are null they match, if only one is null
        // they differ, and otherwise the value's equals decides.
        if (profileKey == null ? otherProfileKey != null : !profileKey.equals(otherProfileKey)) {
            return false;
        }
        String firstName = this.firstName;
        String otherFirstName = other.firstName;
        if (firstName == null ? otherFirstName != null : !firstName.equals(otherFirstName)) {
            return false;
        }
        String lastName = this.lastName;
        String otherLastName = other.lastName;
        if (lastName == null ? otherLastName != null : !lastName.equals(otherLastName)) {
            return false;
        }
        Date birthDate = this.birthDate;
        Date otherBirthDate = other.birthDate;
        if (birthDate == null ? otherBirthDate != null : !birthDate.equals(otherBirthDate)) {
            return false;
        }
        String phone = this.phone;
        String otherPhone = other.phone;
        if (phone == null ? otherPhone != null : !phone.equals(otherPhone)) {
            return false;
        }
        String address = this.address;
        String otherAddress = other.address;
        if (address == null ? otherAddress != null : !address.equals(otherAddress)) {
            return false;
        }
        Integer heightCm = this.heightCm;
        Integer otherHeightCm = other.heightCm;
        if (heightCm == null ? otherHeightCm != null : !heightCm.equals(otherHeightCm)) {
            return false;
        }
        if (this.weightKg != other.weightKg) {
            return false;
        }
        if (this.ageYears != other.ageYears) {
            return false;
        }
        Integer sizeCode = this.sizeCode;
        Integer otherSizeCode = other.sizeCode;
        if (sizeCode == null ? otherSizeCode != null : !sizeCode.equals(otherSizeCode)) {
            return false;
        }
        Boolean active = this.active;
        Boolean otherActive = other.active;
        if (active == null ? otherActive != null : !active.equals(otherActive)) {
            return false;
        }
        Integer level = this.level;
        Integer otherLevel = other.level;
        if (level == null ? otherLevel != null : !level.equals(otherLevel)) {
            return false;
        }
        String notes = this.notes;
        String otherNotes = other.notes;
        if (notes == null ? otherNotes != null : !notes.equals(otherNotes)) {
            return false;
        }
        Integer maxItems = this.maxItems;
        Integer otherMaxItems = other.maxItems;
        if (maxItems == null ? otherMaxItems != null : !maxItems.equals(otherMaxItems)) {
            return false;
        }
        Date lastUpdated = this.lastUpdated;
        Date otherLastUpdated = other.lastUpdated;
        if (lastUpdated == null ? otherLastUpdated != null : !lastUpdated.equals(otherLastUpdated)) {
            return false;
        }
        Integer zone = this.zone;
        Integer otherZone = other.zone;
        if (zone == null ? otherZone != null : !zone.equals(otherZone)) {
            return false;
        }
        String country = this.country;
        String otherCountry = other.country;
        if (country == null ? otherCountry != null : !country.equals(otherCountry)) {
            return false;
        }
        Long settingsKey = this.settingsKey;
        Long otherSettingsKey = other.settingsKey;
        if (settingsKey == null ? otherSettingsKey != null : !settingsKey.equals(otherSettingsKey)) {
            return false;
        }
        // The cached settings and masks are compared too, so equality depends on what each side
        // has loaded. masks uses List.equals, which compares element by element in order.
        ProfileSettings profileSettings = this.settings;
        ProfileSettings otherProfileSettings = other.settings;
        if (profileSettings == null ? otherProfileSettings != null : !profileSettings.equals(otherProfileSettings)) {
            return false;
        }
        Long settingsId = this.settingsId;
        Long otherSettingsId = other.settingsId;
        if (settingsId == null ? otherSettingsId != null : !settingsId.equals(otherSettingsId)) {
            return false;
        }
        List<Mask> masks = this.masks;
        List<Mask> otherMasks = other.masks;
        return !(masks == null ? otherMasks != null : !masks.equals(otherMasks));
    }

    @Override
    public int hashCode() {
        Long profileKey = this.profileKey;
        // The hash is seeded with 59, and each step multiplies by 59 and adds the field's hash, or
        // 0 for null. With profileKey 2L the first value is 61, and a weightKg of 70 adds 70
        // directly at its step.
        int result = 59 + (profileKey == null ? 0 : profileKey.hashCode());
        String firstName = this.firstName;
        result = result * 59 + (firstName == null ? 0 : firstName.hashCode());
        String lastName = this.lastName;
        result = result * 59 + (lastName == null ? 0 : lastName.hashCode());
        Date birthDate = this.birthDate;
        result = result * 59 + (birthDate == null ? 0 : birthDate.hashCode());
        String phone = this.phone;
        result = result * 59 + (phone == null ? 0 : phone.hashCode());
        String address = this.address;
        result = result * 59 + (address == null ? 0 : address.hashCode());
        Integer heightCm = this.heightCm;
        result = result * 59 + (heightCm == null ? 0 : heightCm.hashCode());
        result = result * 59 + this.weightKg;
        result = result * 59 + this.ageYears;
        Integer sizeCode = this.sizeCode;
        result = result * 59 + (sizeCode == null ? 0 : sizeCode.hashCode());
        Boolean active = this.active;
        result = result * 59 + (active == null ? 0 : active.hashCode());
        Integer level = this.level;
        result = result * 59 + (level == null ? 0 : level.hashCode());
        String notes = this.notes;
        result = result * 59 + (notes == null ? 0 : notes.hashCode());
        Integer maxItems = this.maxItems;
        result = result * 59 + (maxItems == null ? 0 : maxItems.hashCode());
        Date lastUpdated = this.lastUpdated;
        result = result * 59 + (lastUpdated == null ? 0 : lastUpdated.hashCode());
        Integer zone = this.zone;
        result = result * 59 + (zone == null ? 0 : zone.hashCode());
        String country = this.country;
        result = result * 59 + (country == null ? 0 : country.hashCode());
        Long settingsKey = this.settingsKey;
        result = result * 59 + (settingsKey == null ? 0 : settingsKey.hashCode());
        ProfileSettings profileSettings = this.settings;
        // Because the cached settings and masks are hashed, the hash changes once getSettings or
        // getMasks stores a result.
        result = result * 59 + (profileSettings == null ? 0 : profileSettings.hashCode());
        Long settingsId = this.settingsId;
        result = result * 59 + (settingsId == null ? 0 : settingsId.hashCode());
        List<Mask> masks = this.masks;
        return result * 59 + (masks != null ? masks.hashCode() : 0);
    }

    private ProfileSettings getSettings() {
        Long key = this.settingsKey;
        // Loads when nothing has been loaded yet or settingsKey has moved since the last load.
        // settingsId 3 with settingsKey 3 returns the cache, while a settingsKey of 8 fetches row
        // 8 and sets settingsId to 8. With settingsKey null, settingsId stays null, so every call
        // repeats the lookup.
        if (this.settingsId == null || !this.settingsId.equals(key)) {
            MonDaoSession monDaoSession = this.daoSession;
            if (monDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProfileSettings profileSettings = monDaoSession.userSettingsDao.load(key);
            // The result overwrites the cache without a recheck. settingsId gets the key that was
            // used, not a fresh read of settingsKey, so a key change during the load is picked up
            // on the next call.
            synchronized (this) {
                this.settings = profileSettings;
                this.settingsId = key;
            }
        }
        return this.settings;
    }

    private List<Mask> getMasks() {
        // The list is fetched only while masks is null, so unlike getSettings, a later change to
        // profileKey does not trigger a refetch.
        if (this.masks == null) {
            MonDaoSession monDaoSession = this.daoSession;
            if (monDaoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Mask> list = monDaoSession.maskDao.findByUserProfileId(this.profileKey);
            // The value is rechecked under the lock, so a list that another thread stored first is
            // kept and this result is dropped.
            synchronized (this) {
                if (this.masks == null) {
                    this.masks = list;
                }
            }
        }
        return this.masks;
    }
}
